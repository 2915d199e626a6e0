/*
 * Part of the stand-in for SmartFox's client API (sfs2x.client): setBuddyVariables {vars}, my own
 * buddy variables.
 */
package sfs2x.client.requests.buddylist;

import java.util.List;

import sfs2x.client.entities.variables.BaseVariable;
import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.requests.BaseRequest;

public class SetBuddyVariablesRequest extends BaseRequest {
    public SetBuddyVariablesRequest(List<BuddyVariable> variables) {
        super("setBuddyVariables");
        sfso.putSFSArray("vars", BaseVariable.toSFSArray(variables));
    }
}
