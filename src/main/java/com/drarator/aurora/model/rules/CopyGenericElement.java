package com.drarator.aurora.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

public class CopyGenericElement extends SchedulingMessageRule {

    public static final String TRIGGER_MSG = "GuiCopyGenericElement";

    /**
     * The original element to copy
     */
    public static final String PARAM_ORIG = "orig";
    
    public CopyGenericElement() {
        super(TRIGGER_MSG);
    }

	/**
	 * The copy is announced with the creation message, so the UI treats it like any new generic
	 * element.
	 */
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
	    // The id is taken from the "orig" field as is.
	    Identifier orig = (Identifier)msg.getField(PARAM_ORIG);

	    // The UI is told about the copy before the id is returned to the requester.
	    Identifier newElement = srah.copyElement(orig);

	    AttributeValue fields[] = new AttributeValue[] {
	            new AttributeValue("uniqueName", newElement),
	            new AttributeValue("properties", srah.getPropertyMap(newElement))
	    };

	    // send message to UI to record existence of new copy
	    srah.sendAuroraMessage(CreateGenericElement.UI_MSG, fields);
	    
	    // send back identifier of created copy to GUI component that initiated request
	    srah.returnValue(msg, newElement);
	}

}
