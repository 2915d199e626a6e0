/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): the settings of a room to create.
 */
package sfs2x.client.requests;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;

public class RoomSettings {
    private final String name;
    private String password = "";
    private List<RoomVariable> variables = new ArrayList<>();

    public RoomSettings(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public List<RoomVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<RoomVariable> variables) {
        this.variables = variables;
    }
}
