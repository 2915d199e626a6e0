/*
 * Finds other users on the server for this Smarty: the search asks the server for one page of the
 * users whose names hold a pattern ("user.search" {pattern, page, limit}), answered as {users,
 * total}, each user {name, online, state, profile}.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.ArrayList;
import java.util.List;

class UserManager {
    private Smarty smarty;

    UserManager(Smarty smarty) {
        this.smarty = smarty;
    }

    /**
     * Page is zero-based; the result holds at most limit users and the number of all matches.
     */
    PendingResult<PaginatedResult<UserInfo>> findUser(String pattern, int page, int limit) {
        ISFSObject params = new SFSObject();
        params.putUtfString("pattern", pattern);
        params.putInt("page", page);
        params.putInt("limit", limit);
        RequestTask<PaginatedResult<UserInfo>> task = new RequestTask<PaginatedResult<UserInfo>>(
                new Request("user.search", params),
                smarty.getRequestSender(),
                new RequestTask.ResultConverter<PaginatedResult<UserInfo>>() {
                    @Override
                    public PaginatedResult<UserInfo> convert(ISFSObject response) {
                        ISFSArray users = response.getSFSArray("users");
                        List<UserInfo> content = new ArrayList<>();
                        for (int i = 0; i < users.size(); i++) {
                            content.add(new UserInfo(users.getSFSObject(i), smarty));
                        }
                        return new PaginatedResult<>(content, response.getInt("total"));
                    }
                });
        return smarty.getTaskManager().runTask(task);
    }
}
