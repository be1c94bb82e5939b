/*
 * Declares an empty class with no fields or methods.
 */
package com.cynevia.im.service;

public class XMPPGroupController {
}
