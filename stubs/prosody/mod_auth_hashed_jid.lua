-- Stand-in for the app's XMPP server, which can't be had here: auth module for the test Prosody (copy of the reference).
-- mod_auth_hashed_jid: accounts exactly as "internal_hashed", but SASL also accepts
-- "user@<this virtual host>" as the username (Smack 3.2.1 apps that log in with a full JID).
-- Use with:  authentication = "hashed_jid"
local nodeprep = require "util.encodings".stringprep.nodeprep;
local host = module.host;

module:depends("auth_internal_hashed");
local base;
for _, p in ipairs(module:get_host_items("auth-provider")) do
	if p.name == "internal_hashed" then base = p; end
end
assert(base, "internal_hashed auth provider not found");

local function strip_own_domain(username)
	local node, domain = username:match("^([^@]*)@(.+)$");
	if node and domain:lower() == host then username = node; end
	return nodeprep(username);
end

local provider = {};
for k, v in pairs(base) do
	if k ~= "name" and k ~= "_provided_by" then provider[k] = v; end
end
function provider.get_sasl_handler(session)
	local handler = base.get_sasl_handler(session);
	handler.profile.nodeprep = strip_own_domain; -- used by util.sasl PLAIN (and SCRAM)
	return handler;
end

module:provides("auth", provider);
