/*
 * Immutable description of one debug-list row, which ListItem.createItemsFromProperties turns into
 * views. Each public constructor fixes the row type: name and value make an Info row, the variants
 * with button text make a Button row with or without a description, and the one taking a boolean
 * makes a Switch row. The private constructor stores every field and leaves the unused ones null
 * or false.
 */
package com.velsavan.core.ui;

/**
 * One row of a module's debug properties: a plain value, a button or a switch.
 */
public class ZenListProperty {
    public enum Type {
        Info,
        Button,
        Switch,
    }

    private final Type type;
    private final String name;
    private final String value;
    private final String buttonText;
    private final boolean checked;
    /**
     * Raw type: for button rows it is called with the clicked view and the activity, for switch
     * rows with the checkbox and its new state.
     */
    private final ZenCallable callable;

    public ZenListProperty(String name, String value) {
        this(Type.Info, name, value, null, false, null);
    }

    public ZenListProperty(String name, String desc, String buttonText, ZenCallable callable) {
        this(Type.Button, name, desc, buttonText, false, callable);
    }

    public ZenListProperty(String name, String buttonText, ZenCallable callable) {
        this(Type.Button, name, null, buttonText, false, callable);
    }

    /**
     * The checked flag is only the state first shown; this property is not updated when the switch
     * changes.
     */
    public ZenListProperty(String name, String desc, boolean checked, ZenCallable callable) {
        this(Type.Switch, name, desc, null, checked, callable);
    }

    private ZenListProperty(Type type, String name, String value, String buttonText, boolean checked, ZenCallable callable) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.buttonText = buttonText;
        this.checked = checked;
        this.callable = callable;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /** The value of an info row, or the description of a button or switch row. */
    public String getValue() {
        return value;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isChecked() {
        return checked;
    }

    public ZenCallable getCallable() {
        return callable;
    }
}
