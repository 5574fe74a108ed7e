package me.garsavio.widget.menu;

/**
 * Holds the ScrollDetector type that ScrollDetectorFactory builds. Nothing in the app asks a
 * detector anything yet, so the type declares no members.
 */
public class ScrollDetectors {
    public interface ScrollDetector {
    }
}
