/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): what room and buddy variables
 * share, a name and a value (Boolean, Integer, Double, String, ISFSObject, ISFSArray, or null when
 * the variable is deleted). On the wire a variable is {name, value}.
 */
package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public abstract class BaseVariable {
    private final String name;
    private final Object value;

    protected BaseVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    /** Reads {name, value} as the server sent it. */
    protected BaseVariable(ISFSObject data) {
        this(data.getUtfString("name"), data.get("value").getObject());
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public Integer getIntValue() {
        return (Integer) value;
    }

    public Boolean getBoolValue() {
        return (Boolean) value;
    }

    public ISFSArray getSFSArrayValue() {
        return (ISFSArray) value;
    }

    public ISFSObject toSFSObject() {
        SFSDataType type = value == null ? SFSDataType.NULL
                : value instanceof Boolean ? SFSDataType.BOOL
                : value instanceof Integer ? SFSDataType.INT
                : value instanceof Double ? SFSDataType.DOUBLE
                : value instanceof String ? SFSDataType.UTF_STRING
                : value instanceof ISFSObject ? SFSDataType.SFS_OBJECT
                : value instanceof ISFSArray ? SFSDataType.SFS_ARRAY : null;
        if (type == null) {
            throw new IllegalArgumentException("Unsupported value of variable " + name + ": " + value);
        }
        ISFSObject data = new SFSObject();
        data.putUtfString("name", name);
        data.put("value", new SFSDataWrapper(type, value));
        return data;
    }

    /** Writes room or buddy variables (all of them BaseVariables) for the wire. */
    public static ISFSArray toSFSArray(List<?> variables) {
        ISFSArray array = new SFSArray();
        for (Object variable : variables) {
            array.addSFSObject(((BaseVariable) variable).toSFSObject());
        }
        return array;
    }

    /**
     * Applies the variables the server sent to the ones kept by name, a null value deleting one;
     * returns the names that changed.
     */
    public static <V extends BaseVariable> List<String> update(Map<String, V> variables, ISFSArray data,
                                                               Function<ISFSObject, V> reader) {
        List<String> changed = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            V variable = reader.apply(data.getSFSObject(i));
            if (variable.getValue() == null) {
                variables.remove(variable.getName());
            } else {
                variables.put(variable.getName(), variable);
            }
            changed.add(variable.getName());
        }
        return changed;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
