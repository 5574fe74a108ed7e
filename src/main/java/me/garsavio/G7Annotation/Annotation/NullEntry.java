package me.garsavio.G7Annotation.Annotation;

/**
 * Placeholder class meaning "no entry class" in annotation elements.
 */
public final class NullEntry {
}
