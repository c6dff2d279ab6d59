/*
 * Keeps an entry's dynamic attributes in two forms, the given map and DocumentProperties built
 * from it, and exposes the latter to the space as dynamic properties.
 */
package com.jaltatia.collaboration.datagrid.api.space.entry;

import com.gigaspaces.annotation.pojo.SpaceDynamicProperties;
import com.gigaspaces.document.DocumentProperties;

import java.util.Map;

public class Entry implements IEntry
{

    private Map<String, Object> dynamicAttributes;
    
    /**
     * Default dynamic properties 
     */
	private DocumentProperties documentAttributes;

	public void setDynamicAttributes(Map<String, Object> dynamicAttributes) {
		this.dynamicAttributes = dynamicAttributes;
		// Rebuilds the document form from the map so both start equal; setDocumentAttributes later
		// replaces only this form and leaves the map unchanged.
		this.documentAttributes = new DocumentProperties(dynamicAttributes);
	}

	public Map<String, Object> getDynamicAttributes() {
		return dynamicAttributes;
	}

	@SpaceDynamicProperties 
	public DocumentProperties getDocumentAttributes() {
		return this.documentAttributes;
	}

	public void setDocumentAttributes(DocumentProperties documentAttributes) {
		this.documentAttributes = documentAttributes;
	}
	
}
