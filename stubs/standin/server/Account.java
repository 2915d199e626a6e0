/*
 * Part of the stand-in for the game's server: a user account, its id (the user id clients see), its
 * name, its password's MD5 hash and its profile, variables {name, value, access} in a fixed
 * order. Access 0: everyone may see the variable; 1: only its owner.
 */
package standin.server;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.LinkedHashMap;
import java.util.Map;

class Account {
    /** The profile's variables and the type of their values. */
    static final Map<String, SFSDataType> PROFILE_TYPES = new LinkedHashMap<>();
    static {
        PROFILE_TYPES.put("DisplayName", SFSDataType.UTF_STRING);
        PROFILE_TYPES.put("Avatar", SFSDataType.UTF_STRING);
        PROFILE_TYPES.put("Gender", SFSDataType.INT);
        PROFILE_TYPES.put("YearOfBirth", SFSDataType.INT);
        PROFILE_TYPES.put("City", SFSDataType.UTF_STRING);
        PROFILE_TYPES.put("Country", SFSDataType.UTF_STRING);
        PROFILE_TYPES.put("Email", SFSDataType.UTF_STRING);
        PROFILE_TYPES.put("FacebookId", SFSDataType.UTF_STRING);
    }

    final int id;
    String name;
    String passwordHash;
    final Map<String, ISFSObject> profile = new LinkedHashMap<>();

    /**
     * A new account: display name as the user name, a default avatar picked by id, gender other
     * (2), the country given, no year of birth, city, email or Facebook id (null).
     */
    Account(int id, String name, String passwordHash, String country) {
        this.id = id;
        this.name = name;
        this.passwordHash = passwordHash;
        Object[] values = {name, Accounts.AVATARS.get((id - 1) % 8), 2, null, null, country, null, null};
        int i = 0;
        for (Map.Entry<String, SFSDataType> entry : PROFILE_TYPES.entrySet()) {
            ISFSObject variable = new SFSObject();
            variable.putUtfString("name", entry.getKey());
            variable.put("value", new SFSDataWrapper(values[i] != null ? entry.getValue() : SFSDataType.NULL, values[i]));
            // others see a Facebook id, which their fb:// avatars show the picture of
            variable.putInt("access", entry.getKey().equals("Email") ? 1 : 0);
            profile.put(entry.getKey(), variable);
            i++;
        }
    }

    /** The value of a profile variable, null when it has none. */
    Object value(String variable) {
        return profile.get(variable).get("value").getObject();
    }

    /** The whole profile, as its owner sees it. */
    ISFSArray profileArray() {
        ISFSArray array = new SFSArray();
        for (ISFSObject variable : profile.values()) {
            array.addSFSObject(variable);
        }
        return array;
    }

    /** The profile's variables that everyone may see (access 0). */
    ISFSArray publicProfile() {
        ISFSArray array = new SFSArray();
        for (ISFSObject variable : profile.values()) {
            if (variable.getInt("access") == 0) {
                array.addSFSObject(variable);
            }
        }
        return array;
    }

    /** The user as clients see it: {id, name}. */
    ISFSObject user() {
        ISFSObject user = new SFSObject();
        user.putInt("id", id);
        user.putUtfString("name", name);
        return user;
    }
}
