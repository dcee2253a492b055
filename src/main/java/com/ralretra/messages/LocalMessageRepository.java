package com.ralretra.messages;

/**  
 * Base for message repositories kept in the application's database.
 */
public abstract class LocalMessageRepository extends DbMessageRepository {}
