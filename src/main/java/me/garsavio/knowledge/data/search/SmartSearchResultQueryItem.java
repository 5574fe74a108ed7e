/*
 * A distinct result-item type that carries only the inherited type and name fields.
 */
package me.garsavio.knowledge.data.search;

public class SmartSearchResultQueryItem extends SmartSearchResultItem {
	
}
