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
    private boolean game;
    private int maxUsers = 10;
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

    public boolean isGame() {
        return game;
    }

    public void setGame(boolean game) {
        this.game = game;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public List<RoomVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<RoomVariable> variables) {
        this.variables = variables;
    }
}
