-- Stand-in for the app's XMPP server (host "chatapp"), which can't be had here: Prosody 0.12 for local tests.
-- with-servers.sh copies this file to STATE and fills in @STATE@ (scratch folder) and @MODDIR@ (this folder):
--   prosody --config STATE/prosody.cfg.lua -F &
local base = "@STATE@/prosody"           -- all state lives here; rm -rf it to reset

run_as_root = true                        -- CI runs as root; without this mod_posix refuses to start
daemonize = false
pidfile = base .. "/prosody.pid"
data_path = base .. "/data"               -- must exist before start
certificates = base .. "/certs"           -- empty dir: no certificate, so no STARTTLS is offered
plugin_paths = { "@MODDIR@", "/usr/lib/prosody/modules" } -- own mod_auth_hashed_jid; prosody-modules

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }                           -- no server-to-server listener
component_ports = { }

log = {
	{ levels = { min = "info" }, to = "file", filename = base .. "/prosody.log" };
}

admins = { }
modules_enabled = {
	"roster";        -- rosters (Smack loads the roster at login)
	"saslauth";      -- SASL (Smack 3.2.1 ends up using PLAIN)
	"disco";
	"register";      -- in-band registration (XEP-0077), AccountManager.createAccount
	"privacy_lists"; -- XEP-0016 privacy lists (package prosody-modules), PrivacyListManager
	"ping";
}
modules_disabled = { "s2s"; "s2s_auth_certs" }

c2s_require_encryption = false            -- 0.12 default is true; we run without TLS
s2s_require_encryption = false
allow_unencrypted_plain_auth = true       -- Smack 3.2.1 has no SCRAM; PLAIN must be allowed without TLS
authentication = "hashed_jid"             -- internal_hashed storage + accepts "user@chatapp" as SASL username
allow_registration = true                 -- 127.0.0.1 is on the default registration allowlist (no throttle)

VirtualHost "chatapp"

Component "conference.chatapp" "muc"      -- multi-user chat rooms
	-- a room is usable at once after the first join(); Smack 3.2.1's MultiUserChat.create() fails against
	-- Prosody ("Missing acknowledge of room creation": it reads only the last status code, 110, not 201)
	muc_room_locking = false
