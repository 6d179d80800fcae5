package com.drarator.aurora.model;

import com.drarator.aurora.util.FlagHelpers;
import com.drarator.aurora.util.GenericProperty;
import com.drarator.aurora.util.MasterCloner;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a single instance of a
 * ".ScheduleProperty" definition.
 * 
 * eg if you have 
 *   .ScheduleProperty Foo long 0
 * 
 *  an instance would specify that a particular instance has property "Foo" with value 123.
 *  That would be represented here in a ElementProperty class, an instance of which is stored within the corresponding Element.
 *  
 *	The principal difference between a {@link ElementProperty} and a {@link ScheduleProperty} is that:
 *		Only 1 {@link ElementProperty} can exist for each name in an element's properties list
 *		eg only 1 ElementProperty for "foo" in element "e1" 
 *
 */
public class ElementProperty implements GenericProperty, Cloneable,
		Externalizable {
	private static final Logger LOGGER = LoggerFactory
			.getLogger(ElementProperty.class);

	/**
	 * when set, the ScheduleProperty is created by a user at runtime, and thus would not originally exist within the rule engine
	 */
	public static final int FLAG_USER_CREATED = 0;
	/**
	 * Each mask is 1 shifted by its flag index, e.g. FLAG_USER_VISIBLE 3 gives mask 8.
	 */
	public static final int USER_CREATED_MASK = 1 << FLAG_USER_CREATED;

	/**
	 * when set, the ScheduleProperty is editable by the user
	 */
	public static final int FLAG_USER_EDITABLE = 1;
	public static final int USER_EDITABLE_MASK = 1 << FLAG_USER_EDITABLE;

	/**
	 * when set, the ScheduleProperty is defined by the user and could have been edited. When this is not set, the ScheduleProperty was user-created at runtime
	 */
	public static final int FLAG_USER_EDITED = 2;
	public static final int USER_EDITED_MASK = 1 << FLAG_USER_EDITED;

	/**
	 * when set, the ScheduleProperty is displayed to the user, if the property is not visible, then it can act as a "hidden data store"
	 */
	public static final int FLAG_USER_VISIBLE = 3;
	public static final int USER_VISIBLE_MASK = 1 << FLAG_USER_VISIBLE;

	/**
	 * When set, this property is transferred from the parent project to the
	 * child.
	 */
	public static final int FLAG_SPECIAL_INHERIT = 4;
	public static final int SPECIAL_INHERIT_MASK = 1 << FLAG_SPECIAL_INHERIT;

	/**
	 * When set, this property is has had its rendering data edited (such as x,
	 * y position data for tasks)
	 */
	public static final int FLAG_RENDER_EDITED = 5;
	public static final int RENDER_EDITED_MASK = 1 << FLAG_RENDER_EDITED;
	
	/**
	 * When set, this property was edited inside of Aurora as opposed to having
	 * been set up inside the template by the user
	 */
	public static final int FLAG_AURORA_EDITED = 6;
	public static final int AURORA_EDITED_MASK = 1 << FLAG_AURORA_EDITED;
	
	/**
	 * When set, this property will be sent to the base app.
	 * When FALSE, this property is ignored and not sent to baseapp
	 */
	public static final int FLAG_SEND_TO_BASEAPP = 7;
	public static final int SEND_TO_BASEAPP_MASK = 1 << FLAG_SEND_TO_BASEAPP;

	/**
	 * This must be one more than the highest FLAG_* index. getBitSet and readExternal copy only
	 * bits 0 to NUM_FLAGS-1, so a flag at index 8 would be dropped on serialization.
	 */
	public static final int NUM_FLAGS = 8;

	/**
	 * represents a blank/empty property
	 */
	public static final ElementProperty SPACER = new ElementProperty();

	protected String _name;
	protected String _type;

	/**
	 * if true then we are an aggregate (List or Map) usually of strings.
	 */
	protected boolean _isAggregate;

	/**
	 * bitmask of the FLAG_* values
	 */
	protected int _flags;
	protected Object _value;

	/**
	 * Notes on the property, such as "max_chars=20"; each is kept once and none is serialized.
	 */
	protected transient java.util.List<String> _annotations = new java.util.ArrayList<>();

	public static final long serialVersionUID = 440734921L;

	public ElementProperty(String propName, String propType,
			boolean isAggregate, Object propValue, int flags) {
		setName(propName);
		setType(propType);
		_isAggregate = isAggregate;
		_value = propValue;
		_flags = flags;
	}

	public ElementProperty(String propName, String propType,
			boolean isAggregate, Object propValue) {
		this(propName, propType, isAggregate, propValue, 0);
	}

	/**
	 * The value stays null and the flags stay 0.
	 */
	public ElementProperty(String propName, String propType, boolean isAggregate) {
		setName(propName);
		setType(propType);
		_isAggregate = isAggregate;
	}

	/**
	 * Externalizable needs a public no-argument constructor to rebuild instances before
	 * readExternal runs.
	 */
	public ElementProperty() {
		;
	}

	@Override
	public ElementProperty clone() {
		// Name and type strings are shared with the copy; only the value goes through
		// MasterCloner.
		return new ElementProperty(_name, _type, _isAggregate, MasterCloner.clone(_value), _flags);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof ElementProperty)) {
			return false;
		} else {
			if (obj == this) {
				return true;
			}
			ElementProperty prop2 = (ElementProperty) obj;

			// Values are compared first. Name, type, flags and aggregateness are then checked in
			// supportsEqual, which subclasses extend.
			if (_value == null) {
				if (prop2._value == null && this.supportsEqual(prop2)) {
					return true;
				} else
					return false;
			} else {
				if (_value.equals(prop2._value) && this.supportsEqual(prop2)) {
					return true;
				} else
					return false;
			}
		}
	}

	@Override
	public int hashCode() {
		// Only name and value are hashed. Objects that are equal share both, so this agrees with
		// equals.
		return ((_name == null) ? 0 : _name.hashCode())
				+ ((_value == null) ? 0 : _value.hashCode());
	}

	/**
	 * when equals is called, the name, type, flags, aggregateness, and value
	 * must both be the equals. If all of this is the case, then this method
	 * will be called and if all is good, we return true.
	 * 
	 * NOTE don't ever just implement the ElementProperty.equals() method in
	 * subclasses as the equality logic is built in. You have to use this method
	 * instead!
	 * 
	 * @param prop2
	 *            the ElementProperty we will be comparing against and is a
	 *            subclass of this ElementProperty
	 * @return
	 */
	protected boolean supportsEqual(ElementProperty prop2) {
		if (_flags != prop2._flags || _isAggregate != prop2._isAggregate
				|| !java.util.Objects.equals(_name, prop2._name) || !java.util.Objects.equals(_type, prop2._type)) {
			return false;
		} else
			return true;
	}

	@Override
	public String getName() {
		return _name;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getValue() {
		// The cast is unchecked. A wrong T fails with ClassCastException at the caller, not here.
		return (T) _value;
	}

	public boolean getFlag(int whichBit) {
		return FlagHelpers.getFlag(_flags, whichBit);
	}

	public boolean isAggregate() {
		return _isAggregate;
	}

	public void setAggregate(boolean isAggregate) {
		this._isAggregate = isAggregate;
	}

	public void setName(String name) {
		this._name = name;
	}

	public void setValue(Object newValue) {
		this._value = newValue;
	}

	public void addAnnotation(String annotation) {
		if (!_annotations.contains(annotation)) {
			_annotations.add(annotation);
		}
	}

	public void setFlag(int whichBit, boolean newValue) {
		_flags = FlagHelpers.setFlag(_flags, whichBit, newValue);
	}

	public void setFlags(int flags) {
		this._flags = flags;
	}

	public int getFlags() {
		return _flags;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getType() {
		return _type;
	}

	/**
	 * get the bitSet which is the actual list of boolean values that indicate
	 * the flags
	 * 
	 * @return
	 */
	public BitSet getBitSet() {
		BitSet bitSet = new BitSet(NUM_FLAGS);
		for (int i = 0; i < NUM_FLAGS; i++) {
			if (getFlag(i))
				bitSet.set(i);
		}
		return bitSet;
	}

	@Override
	public void writeExternal(ObjectOutput stream) throws IOException {
		stream.writeObject(_name);
		stream.writeObject(_type);
		stream.writeBoolean(_isAggregate);
		// Null is written in place of an unserializable value so the stream order stays fixed:
		// name, type, aggregate, value, flag bits. readExternal reads the fields in that same
		// order.
		if (canWriteValue()) {
			stream.writeObject(_value);
		} else {
			stream.writeObject(null);
		}
		stream.writeObject(getBitSet());
	}

	@Override
	public void readExternal(ObjectInput stream) throws IOException,
			ClassNotFoundException {
		try {
			_name = (String) stream.readObject();

			// Interning lets many properties share one copy of each repeated name and type.
			if (_name != null)
				_name = _name.intern();

			_type = (String) stream.readObject();
			if (_type != null)
				_type = _type.intern();

			_isAggregate = stream.readBoolean();
			_value = stream.readObject();

			// Only non-aggregate values typed "String" are interned. A mismatched value type is
			// logged and kept as read.
			if (_type != null && _type.equals("String") && _value != null
					&& !_isAggregate) {
				if (!(_value instanceof String)) {
					LOGGER.info("Warning: incorrect typing on " + _name);
				} else {
					_value = ((String) _value).intern();
				}
			}
			// Flags are cleared first, so only the bits stored in the stream are set afterwards.
			_flags = 0;

			// reconstructing the bitmask set
			BitSet bitSet = (BitSet) stream.readObject();

			for (int i = 0; i < NUM_FLAGS; i++) {
				if (bitSet.get(i))
					setFlag(i, true);
			}
		} catch (Exception exc) {
			LOGGER.error("Could not find class", exc);
			throw exc;
		}
	}

	/**
	 * return True if and only if this object can be written
	 * @return
	 */
	protected boolean canWriteValue() {
		Object value = _value;
		// Every element of an Iterable is checked. An empty Iterable is judged by the
		// collection object itself.
		if (value instanceof Iterable) {
			Iterator<?> iterator = ((Iterable<?>) value).iterator();
			while (iterator.hasNext()) {
				Object element = iterator.next();
				if (element != null && !(element instanceof Serializable)) {
					return false;
				}
			}
		}
		return value instanceof Serializable;
	}

	@Override
	public String toString() {
		return _name + ": " + _value;
	}
}
