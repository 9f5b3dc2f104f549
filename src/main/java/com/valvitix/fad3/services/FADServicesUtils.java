/*
 * Empty class with no members.
 */
package com.valvitix.fad3.services;

public class FADServicesUtils {
}
