/*
 * Empty module type whose instance is handed to ContactsModuleProvider.create.
 */
package com.ralretra.contacts;

public final class ContactsModule
{
}
