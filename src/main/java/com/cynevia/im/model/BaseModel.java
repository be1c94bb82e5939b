/*
 * Empty base class that Chat and User extend; it declares no members.
 */
package com.cynevia.im.model;

public class BaseModel {
}
