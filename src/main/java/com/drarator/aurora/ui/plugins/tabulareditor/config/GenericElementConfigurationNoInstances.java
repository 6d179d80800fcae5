/*
 * Configures a tabular-editor element type that has no instances and is created as a generic model
 * element. Its inner creation helper passes the creation check whenever canCreate returns true,
 * and it builds a create message that carries the internal type name. createSampleModelElement
 * builds a bare GenericModelElement and runs it through the doPreliminaryConfiguration hook before
 * returning it.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.GenericModelElement;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.rules.CreateGenericElement;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ElementCreationHelper;
import com.drarator.aurora.ui.view.GuiUtil;

public class GenericElementConfigurationNoInstances extends ElementTypeConfigurationNoInstances {

	public GenericElementConfigurationNoInstances(String internalElementType, String configurationName) {
		super(internalElementType, configurationName);
	}
	
	@Override
	public ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor) {
		return new GenericElementCreationHelper(tabularEditor);
	}

	@Override
	public String getDisplayName() {
		return GuiUtil.capitalizeFirstOfEachWord(super.getDisplayName());
	}
	
	public boolean canCreate() {
		return true;
	}
	
	public String getCannotCreateMessage() {
		return null;
	}
	
	protected class GenericElementCreationHelper extends ElementCreationHelper {
		public GenericElementCreationHelper(TabularEditor tabularEditor) {
			super(_internalElementType, tabularEditor);
		}
		
		@Override
		public String[] checkCanCreate() {
			// A null result is the passing case; if canCreate returns false, the result pairs
			// getCannotCreateMessage with the fixed text Cannot Create.
			if (canCreate()) {
				return null;
			}
			
			return new String[] {getCannotCreateMessage(), "Cannot Create"};
		}
		
		@Override
		public AuroraMessage buildMessage() {
			// The internal type goes in TYPE_PARAM, so a type named valve yields a trigger message
			// whose type field is valve.
			AuroraMessage createMsg = new AuroraMessage(CreateGenericElement.TRIGGER_MSG);
			createMsg.setField(CreateGenericElement.TYPE_PARAM, _internalElementType);
			return createMsg;
		}
	}
	
	@Override
	protected ModelElement createSampleModelElement() {
		GenericModelElement el = new GenericModelElement(_internalElementType);
		doPreliminaryConfiguration(el);
		return el;
	}
	
	/**
	 * Hook run on every sample element before it is returned; it does nothing here, so the sample
	 * carries only its type.
	 */
	protected void doPreliminaryConfiguration(GenericModelElement el) {
		// for now nothing
	}

}
