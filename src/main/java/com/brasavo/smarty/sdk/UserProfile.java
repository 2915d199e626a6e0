/*
 * Keeps one user's profile as a map from variable name to Data, built from the server's SFS array
 * and rebuilt whole whenever a pushed profile update for that same user arrives. Typed getters
 * read the "value" entry of a stored variable; typed setters build a changed variable and send it
 * in a request, and only the server's reply replaces the map entry and fires the update listeners.
 * Writing is allowed only when the owner is the current user; any other owner, a variable that
 * fails validation or an unknown name yields a PendingResult carrying an error, and no request is
 * sent. Listeners are told about both kinds of change, and toSFSProfile and toDataArray serialize
 * the map back out.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.tasks.ErrorTask;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.brasavo.smarty.sdk.pendingresult.PendingResultConverter;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;

/**
 * This class represents an user profile.
 * <p>
 * User profiles hold information like gender, city, country and others.
 */
public class UserProfile
{

    /**
     * YearOfBirth variable name
     */
    static final String VARIABLE_NAME_YEAR_OF_BIRTH = "YearOfBirth";

    /**
     * DisplayName variable name
     */
    static final String VARIABLE_NAME_DISPLAY_NAME = "DisplayName";

    /**
     * Avatar variable name
     */
    static final String VARIABLE_NAME_AVATAR = "Avatar";

    /**
     * City variable name
     */
    static final String VARIABLE_NAME_CITY = "City";

    /**
     * Country variable name
     */
    static final String VARIABLE_NAME_COUNTRY_CODE = "Country";

    /**
     * Gender variable name
     */
    static final String VARIABLE_NAME_GENDER = "Gender";

    /**
     * Email variable name
     */
    static final String VARIABLE_NAME_EMAIL = "Email";

    /**
     * FacebookId variable name
     */
    static final String VARIABLE_NAME_FACEBOOK_ID = "FacebookId";

    /**
     * Gender variable value for male
     */
    public static final int VARIABLE_GENDER_MALE = 0;

    /**
     * Gender variable value for female
     */
    public static final int VARIABLE_GENDER_FEMALE = 1;

    /**
     * Gender variable value for other
     */
    public static final int VARIABLE_GENDER_OTHER = 2;

    /**
     * Keys inside each profile variable object: its name, its current value and its access
     * setting; isProfileVariableValid checks all three before a set request is sent.
     */
    static final String VARIABLE_KEY_NAME = "name";
    static final String VARIABLE_KEY_VALUE = "value";
    static final String VARIABLE_KEY_ACCESS = "access";

    /**
     * Extension command sent to change one variable; the reply carries the stored variable back
     * under the "var" key.
     */
    private static final String REQUEST_NAME_SET_PROFILE_VARIABLE = "user.profile.setProfileVariable";
    /**
     * Extension command pushed by the server, carrying a userId and that user's complete profile
     * array.
     */
    private static final String EVENT_NAME_PROFILE_UPDATE = "user.profile.update";

    /**
     * Default avatar paths for players; getAvatarsForPlayers hands out this list as is, so every
     * caller shares one fixed-size Arrays.asList list.
     */
    private static final List<String> AVATARS_FOR_PLAYERS = Arrays.asList(
            "avatars/default_01.png",
            "avatars/default_02.png",
            "avatars/default_03.png",
            "avatars/default_04.png",
            "avatars/default_05.png",
            "avatars/default_06.png",
            "avatars/default_07.png",
            "avatars/default_08.png");

    private static final String AVATAR_FOR_AI_PLAYER = "avatars/default_ai.png";
    private static final String AVATAR_FOR_OFFLINE_USAGE = "avatars/default_none.png";

    private static final Logger logger = LoggerFactory.getLogger(UserProfile.class);

    static List<String> getAvatarsForPlayers()
    {
        return AVATARS_FOR_PLAYERS;
    }

    static String getAvatarForAIPlayer()
    {
        return AVATAR_FOR_AI_PLAYER;
    }

    static String getAvatarForOfflineUsage() {
        return AVATAR_FOR_OFFLINE_USAGE;
    }

    /**
     * Variable name to variable. onProfileUpdate replaces it wholesale and a set reply replaces
     * single entries; its iteration order decides the element order of toSFSProfile and
     * toDataArray.
     */
    private Map<String, Data> profile;
    private Smarty smarty;
    private User owner;
    private Listeners<UpdateListener> updateListeners;

    UserProfile(User user, ISFSArray sfsProfile, boolean shouldListenForUpdates, Smarty smarty)
    {
        owner = user;
        this.smarty = smarty;

        // A null sfsProfile gives an empty map here, and the typed getters then have no variable
        // to read.
        profile = profileFromSFSProfile(sfsProfile);

        updateListeners = new Listeners<>(this);

        // Registration comes last because a pushed update calls notifyUpdate, which needs both
        // profile and updateListeners to be assigned already. With shouldListenForUpdates false,
        // the map changes only through this instance's setters or direct onProfileUpdate calls.
        if (shouldListenForUpdates)
            smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
    }

    //
    // Public API
    //
    /**
     * Returns the owner of the profile
     *
     * @return owner of the profile
     */
    User getOwner()
    {
        return owner;
    }

    /**
     * Getter for displayName profile variable.
     *
     * @return display name of the user
     */
    public String getDisplayName()
    {
        // Like every typed getter here, this needs the named variable to be in the map, because
        // getVariable returns null for an unknown name and the result is dereferenced directly.
        return getStringVariable(VARIABLE_NAME_DISPLAY_NAME);
    }

    /**
     * Getter for avatar profile variable
     *
     * @return avatar of the user
     */
    public String getAvatar()
    {
        return getStringVariable(VARIABLE_NAME_AVATAR);
    }

    /**
     * Getter for gender profile variable.
     * <p>
     * There are three possible values: VARIABLE_GENDER_MALE (value 0), VARIABLE_GENDER_FEMALE (value 1) and
     * VARIABLE_GENDER_OTHER (value 2)
     *
     * @return gender of the user
     */
    public Integer getGender()
    {
        // Returns the stored int, which is expected to be one of the VARIABLE_GENDER_* codes 0, 1
        // or 2; no range check happens here.
        return getIntVariable(VARIABLE_NAME_GENDER);
    }

    /**
     * Getter for year of birth profile variable
     *
     * @return year of birth of the user
     */
    public Integer getYearOfBirth()
    {
        return getIntVariable(VARIABLE_NAME_YEAR_OF_BIRTH);
    }

    /**
     * Getter for city profile variable
     *
     * @return city of the user
     */
    public String getCity()
    {
        return getStringVariable(VARIABLE_NAME_CITY);
    }

    /**
     * Getter for country profile variable
     *
     * @return country of the user
     */
    public String getCountry()
    {
        return getStringVariable(VARIABLE_NAME_COUNTRY_CODE);
    }

    /**
     * Getter for Email profile variable
     *
     * @return email of the user
     */
    public String getEmail()
    {
        return getStringVariable(VARIABLE_NAME_EMAIL);
    }

    /**
     * Getter for FacebookId profile variable
     *
     * @return facebook profile id of the user
     */
    String getFacebookId()
    {
        return getStringVariable(VARIABLE_NAME_FACEBOOK_ID);
    }

    /**
     * Gets profile variable by name
     *
     * @param name name of the profile variable
     * @return profile variable by name
     */
    private Data getVariable(String name)
    {
        return profile.get(name);
    }

    /**
     * Sets profile variable
     *
     * @param variable profile variable
     * @return operation result
     */
    private PendingResult<Data> setVariable(final Data variable)
    {
        // Only the current user's own profile can be written; for any other owner no request goes
        // out and the result fails with an internal error.
        if (owner.isItMe())
        {
            if (isProfileVariableValid(variable))
            {
                ISFSObject request = new SFSObject();
                // The whole variable object, including its name and access entries, travels under
                // "var".
                request.putSFSObject("var", variable.getSfsObject());

                RequestTask<Data> task = new RequestTask<>(
                        new Request(REQUEST_NAME_SET_PROFILE_VARIABLE, request),
                        smarty.getRequestSender(),
                        new RequestTask.ResultConverter<Data>()
                        {
                            @Override
                            public Data convert(ISFSObject response)
                            {
                                // Runs on the reply: the server's version of the variable replaces
                                // the map entry under its own name and listeners are notified, so
                                // the local profile reflects only values the server sent back.
                                Data data = new Data(response.getSFSObject("var"));
                                profile.put(data.getString("name"), data);
                                notifyUpdate();

                                return data;
                            }
                        });

                // The PendingResult returned here completes with the Data produced by the
                // converter above.
                return smarty.getTaskManager().runTask(task);
            } else
            {
                if (logger.isErrorEnabled())
                {
                    logger.error("Tried to set invalid variable. var: {}", variable.getDump(true));
                }

                // Failures are also routed through runTask, so callers always get a PendingResult
                // rather than an exception or a null.
                return smarty.getTaskManager().runTask(new ErrorTask<Data>(
                        Error.createInternalError(),
                        smarty.getHandler()));
            }
        } else
        {
            return smarty.getTaskManager().runTask(new ErrorTask<Data>(
                    Error.createInternalError(),
                    smarty.getHandler()));
        }
    }

    /**
     * Checks if user profile contains variable with given name.
     *
     * @param name name of the variable
     * @return result of check
     */
    boolean containsVariable(String name)
    {
        return profile.containsKey(name);
    }

    /**
     * Gets the value of boolean variable
     *
     * @param name name of the variable
     * @return value of the variable
     */
    Boolean getBoolVariable(String name)
    {
        return getVariable(name).getBool(VARIABLE_KEY_VALUE);
    }

    /**
     * Sets the value of boolean variable
     *
     * @param name  name of the variable
     * @param value value to set
     * @return operation result
     */
    PendingResult<Boolean> setBoolVariable(String name, Boolean value)
    {
        // The current entry is looked up first, so an unknown name never reaches the server.
        Data data = getVariable(name);

        if (data != null)
        {
            // The request is built with createFromData from the stored entry and then given the
            // new value, so it carries whatever name and access entries the stored entry had,
            // which validation in setVariable requires.
            Data clone = Data.createFromData(data);

            clone.putBool(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> setVariableTask = setVariable(clone);

            // Turns the Data result into the bare Boolean from its value key; a null Data maps to
            // null instead of being dereferenced.
            return new PendingResultConverter<>(setVariableTask, new PendingResultConverter.Converter<Data, Boolean>()
            {
                @Override
                public Boolean convert(Data output)
                {
                    if (output == null)
                        return null;

                    return output.getBool(VARIABLE_KEY_VALUE);
                }
            });
        } else
        {
            ISFSObject sfsObject = new SFSObject();
            sfsObject.putUtfString("varname", name);

            // Example: setBoolVariable("X", true) with no "X" in the map fails with code
            // user_profile.variable.unknown and the detail varname "X", without sending anything.
            return smarty.getTaskManager().runTask(new ErrorTask<Boolean>(
                    new Error("user_profile.variable.unknown", sfsObject, "var"),
                    smarty.getHandler()));
        }
    }

    /**
     * Gets the value of int variable
     *
     * @param name name of the variable
     * @return value of the variable
     */
    Integer getIntVariable(String name)
    {
        return getVariable(name).getInt(VARIABLE_KEY_VALUE);
    }

    /**
     * Sets the value of int variable
     *
     * @param name  name of the variable
     * @param value value to set
     * @return operation result
     */
    PendingResult<Integer> setIntVariable(String name, Integer value)
    {
        // Same flow as setBoolVariable, using putInt and getInt. For example,
        // setIntVariable(VARIABLE_NAME_GENDER, VARIABLE_GENDER_FEMALE) sends the variable with
        // value 1 and resolves to the int in the server's reply.
        Data data = getVariable(name);

        if (data != null)
        {
            Data clone = Data.createFromData(data);
            clone.putInt(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> setVariableTask = setVariable(clone);

            return new PendingResultConverter<>(setVariableTask, new PendingResultConverter.Converter<Data, Integer>()
            {
                @Override
                public Integer convert(Data output)
                {
                    if (output == null)
                        return null;

                    return output.getInt(VARIABLE_KEY_VALUE);
                }
            });
        } else
        {
            ISFSObject sfsObject = new SFSObject();
            sfsObject.putUtfString("varname", name);

            return smarty.getTaskManager().runTask(new ErrorTask<Integer>(
                    new Error("user_profile.variable.unknown", sfsObject, "var"),
                    smarty.getHandler()));
        }
    }

    /**
     * Gets the value of string variable
     *
     * @param name name of the variable
     * @return value of the variable
     */
    String getStringVariable(String name)
    {
        return getVariable(name).getString(VARIABLE_KEY_VALUE);
    }

    /**
     * Sets the value of string variable
     *
     * @param name  name of the variable
     * @param value value to set
     * @return operation result
     */
    PendingResult<String> setStringVariable(String name, String value)
    {
        // Same flow for strings, using putString and getString.
        Data data = getVariable(name);

        if (data != null)
        {
            Data clone = Data.createFromData(data);
            clone.putString(VARIABLE_KEY_VALUE, value);

            PendingResult<Data> setVariableTask = setVariable(clone);

            return new PendingResultConverter<>(setVariableTask, new PendingResultConverter.Converter<Data, String>()
            {
                @Override
                public String convert(Data output)
                {
                    if (output == null)
                        return null;

                    return output.getString(VARIABLE_KEY_VALUE);
                }
            });
        } else
        {
            ISFSObject sfsObject = new SFSObject();
            sfsObject.putUtfString("varname", name);

            return smarty.getTaskManager().runTask(new ErrorTask<String>(
                    new Error("user_profile.variable.unknown", sfsObject, "var"),
                    smarty.getHandler()));
        }
    }

    /**
     * Gets the number of profile variables
     *
     * @return number of profile variables
     */
    int getSize()
    {
        // Counts distinct names, so entries that shared a name in the source array count once.
        return profile.size();
    }

    private IEventListener createSmartFoxEventListener()
    {
        // The dispatcher delivers every SmartFox event to this listener; only extensionResponse
        // events are passed on.
        return new IEventListener()
        {
            @Override
            public void dispatch(BaseEvent baseEvent) throws SFSException
            {
                if (baseEvent.getType().equals("extensionResponse"))
                {
                    onSmartFoxExtensionResponse(baseEvent);
                }
            }
        };
    }

    private void onSmartFoxExtensionResponse(BaseEvent baseEvent)
    {
        String cmd = (String) baseEvent.getArguments().get("cmd");

        // Other extension commands arrive too, because this listener sits on the shared
        // dispatcher, and they are ignored.
        if (cmd.equals(EVENT_NAME_PROFILE_UPDATE))
        {
            ISFSObject params = ((ISFSObject) baseEvent.getArguments().get("params"));
            ISFSArray sfsProfile = params.getSFSArray("profile");
            int userId = params.getInt("userId");

            // Only an update whose userId matches this profile's owner is applied, so several
            // profile instances on the same dispatcher each take only their own user's updates.
            if (owner.getId() == userId)
                onProfileUpdate(sfsProfile);
        }
    }

    void onProfileUpdate(ISFSArray sfsProfile)
    {
        // The map is replaced, not merged: a variable missing from the pushed array is gone
        // afterwards.
        profile = profileFromSFSProfile(sfsProfile);

        logger.debug("User profile update. user: {}, smarty: {}", getOwner(), smarty);

        notifyUpdate();
    }
    //
    // Update event
    //

    /**
     * Update event listener interface.
     */
    public interface UpdateListener
    {
        /**
         * Called with the profile after its map has changed, either from a set reply or from a
         * pushed update; listeners read the new values through the getters.
         */
        void onUpdate(UserProfile profile);
    }

    /**
     * Adds update event listener
     *
     * @param listener update event listener
     */
    public void addUpdateListener(UpdateListener listener)
    {
        updateListeners.addListener(listener);
    }

    /**
     * Removes the given listener
     *
     * @param listener listener to be removed
     */
    public void removeUpdateListener(UpdateListener listener)
    {
        updateListeners.removeListener(listener);
    }

    /**
     * Checks if listener is registered.
     *
     * @param listener listener to check
     * @return result of check
     */
    public boolean containsUpdateListener(UpdateListener listener)
    {
        return updateListeners.containsListener(listener);
    }

    //
    // Helper methods
    //
    DataArray toDataArray()
    {
        // Adds the Data objects held in the map in HashMap iteration order, not in the order the
        // server sent them.
        DataArray array = new DataArray();

        for (Map.Entry<String, Data> entry : profile.entrySet())
        {
            array.addData(entry.getValue());
        }

        return array;
    }

    private void notifyUpdate()
    {
        updateListeners.notifyListeners(new Listeners.Notifier<UpdateListener>()
        {
            @Override
            public void notify(UpdateListener listener)
            {
                listener.onUpdate(UserProfile.this);
            }
        });
    }

    private boolean isProfileVariableValid(Data variable)
    {
        // Name must be a non-null UTF string, value may be of any type, and access must be a
        // non-null int. For example, a variable whose access is stored as a string fails the type
        // check and is rejected.
        return variable != null
                && variable.containsKey(VARIABLE_KEY_NAME)
                && variable.getElementType(VARIABLE_KEY_NAME) == Data.ELEMENT_TYPE_STRING
                && variable.getString(VARIABLE_KEY_NAME) != null
                && variable.containsKey(VARIABLE_KEY_VALUE)
                && variable.containsKey(VARIABLE_KEY_ACCESS)
                && variable.getElementType(VARIABLE_KEY_ACCESS) == Data.ELEMENT_TYPE_INT
                && variable.getInt(VARIABLE_KEY_ACCESS) != null;
    }

    private Map<String, Data> profileFromSFSProfile(ISFSArray sfsProfile)
    {
        // A fresh map is built on every call, so onProfileUpdate can swap it in whole.
        Map<String, Data> profile = new HashMap<>();

        if (sfsProfile != null)
        {
            for (int ii = 0; ii < sfsProfile.size(); ii++)
            {
                Data variable = new Data(sfsProfile.getSFSObject(ii));

                // Keyed by each object's name entry; when two objects share a name, the later one
                // in the array wins.
                profile.put(variable.getString(VARIABLE_KEY_NAME), variable);
            }
        }

        return profile;
    }

    ISFSArray toSFSProfile()
    {
        // The reverse of profileFromSFSProfile, putting the wrapped SFS object of every stored
        // variable into a new array; only the element order may differ.
        ISFSArray sfsArray = new SFSArray();

        for (Map.Entry<String, Data> entry : profile.entrySet())
        {
            sfsArray.addSFSObject(entry.getValue().getSfsObject());
        }

        return sfsArray;
    }
}
