package it.reply.leonardo.mobile.model;

/**
 * Identifier of the complex object the metadata in Meta belong to. The app reads none of its
 * fields.
 */
public class IdObj {
}
