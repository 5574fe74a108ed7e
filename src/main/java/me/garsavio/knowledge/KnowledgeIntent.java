/*
 * Holds the action string for the knowledge home screen.
 */
package me.garsavio.knowledge;

public class KnowledgeIntent {
    public static final String ACTION_KNOWLEDGE_HOME =
            "me.garsavio.knowledge.KnowledgeIntent.ACTION_KNOWLEDGE_HOME";

}
