/*
 * Static helpers for reading an integer room variable with a fallback, and three-way compares that
 * return -1, 0 or 1.
 */
package com.brasavo.smarty.sdk;

import sfs2x.client.entities.variables.RoomVariable;

class Utils
{
    public static Integer getRoomVariableInteger(sfs2x.client.entities.Room room, String key, Integer defaultValue)
    {
        // A missing variable gives defaultValue, which may itself be null.
        RoomVariable sfsVar = room.getVariable(key);
        if(sfsVar != null)
        {
            return sfsVar.getIntValue();
        }
        else
        {
            return defaultValue;
        }
    }

    public static int booleanCompare(boolean x, boolean y)
    {
        // Orders false before true: booleanCompare(true, false) is 1 and booleanCompare(false,
        // true) is -1.
        if(x == y)
        {
            return 0;
        }
        else if(x == true)
        {
            return 1;
        }
        else
        {
            return -1;
        }
    }

    public static int intCompare(int x, int y)
    {
        // Returns only -1, 0 or 1 and never a difference, so extreme ints such as
        // Integer.MIN_VALUE against 1 cannot overflow.
        if(x < y)
        {
            return -1;
        }
        else if(x == y)
        {
            return 0;
        }
        else /* x > y */
        {
            return 1;
        }
    }
}
