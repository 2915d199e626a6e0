/*
 * Shows a search box over a child RequestResultFragment that lists users whose names match the
 * typed pattern. Each text change writes the pattern into the child's params Bundle and reloads
 * it; the static UserSearchImplementation reads that pattern back, asks the user manager for a
 * page of matches, and turns each match into a clickable list item. A click reports the chosen
 * UserInfo through onRequestResultFragmentFinish, which forwards it to a parent that implements
 * Listener.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.UserInfoItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

public class UserSearchFragment extends Fragment implements RequestResultFragment.Listener<PaginatedResult<UserInfo>>
{

    /**
     * Shortest pattern that triggers a search request; shorter text, including the initial empty
     * pattern, produces no request.
     */
    private static final int SEARCHING_PATTERN_REQUIRED_LENGTH = 3;
    /**
     * Bundle key shared by the text listener, which writes the pattern, and
     * UserSearchImplementation, which reads it.
     */
    private static final String REQUEST_PARAM_PATTERN = "pattern";

    private static final String FRAGMENT_TAG_REQUEST_RESULT = "requestResult";

    private SearchView searchView;


    //
    // Instance creator
    //
    public static UserSearchFragment newInstance()
    {
        Bundle bundle = new Bundle();
        UserSearchFragment out = new UserSearchFragment();
        out.setArguments(bundle);
        return out;
    }

    //
    // Fragment lifecycle
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.smarty_fragment_user_search, container, false);

        searchView = root.findViewById(R.id.smarty__fragment_user_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // The child is found by its tag, which relies on the child having been added in
                // onCreateView below or restored by the fragment manager.
                RequestResultFragment requestResultFragment = (RequestResultFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT);
                requestResultFragment.getParams().putString(REQUEST_PARAM_PATTERN, newText);
                // Every keystroke reloads the child. For example, typing "abc" reloads three
                // times, and only the last reload, with pattern "abc", meets the length rule and
                // sends a request.
                requestResultFragment.reload();
                return true;
            }
        });

        // The child is added only when the manager does not already hold one under this tag, so a
        // recreated view reuses the existing child instead of stacking a second one.
        if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null)
        {
            Bundle params = new Bundle();
            params.putString(REQUEST_PARAM_PATTERN, "");
            RequestResultFragment fragment = RequestResultFragment.newInstance(params, R.string.smarty__common__text_no_results_short,
                    new UserSearchImplementation());
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.smarty__fragment_user_search__content, fragment, FRAGMENT_TAG_REQUEST_RESULT);
            transaction.commit();
        }

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // searchView is null until onCreateView has run, and this callback can come earlier.
        if (searchView != null)
        {
            if (isVisibleToUser)
            {
                searchView.requestFocusFromTouch();
            } else
            {
                searchView.clearFocus();
            }
        }
    }

    //
    // RequestResultFragment.Listener implementation
    //
    @Override
    public void onRequestResultFragmentFinish(Object result)
    {
        UserInfo chosenUser = (UserInfo) result;
        // The chosen user goes to a parent implementing Listener; if no such parent is found, the
        // selection is dropped.
        Listener listener = AndroidUtils.getFragmentParent(UserSearchFragment.this, Listener.class);
        if (listener != null)
        {
            listener.onUserSearchFragmentUserSelected(this, chosenUser);
        }
    }

    //
    // Fragment parent interface
    //
    public interface Listener
    {
        void onUserSearchFragmentUserSelected(UserSearchFragment fragment, UserInfo selectedUser);
    }

    /**
     * Static, so it keeps no reference to the enclosing fragment; everything it needs comes in
     * through the method parameters.
     */
    private static class UserSearchImplementation implements RequestResultFragment.Implementation<PaginatedResult<UserInfo>>
    {

        @Override
        public PendingResult<PaginatedResult<UserInfo>> performRequest(Smarty smarty, int page, int itemsPerPage, Bundle params)
        {
            String pattern = params.getString(REQUEST_PARAM_PATTERN);

            // Returns null instead of a PendingResult when the pattern is missing or too short.
            // For example, "ab" returns null, while "abc" calls findUser.
            if (pattern == null || pattern.length() < SEARCHING_PATTERN_REQUIRED_LENGTH)
            {
                return null;
            }

            return smarty.getUserManager().findUser(pattern, page, itemsPerPage);
        }

        @Override
        public void presentResult(Smarty smarty, PaginatedResult<UserInfo> result, PreferencesArrayAdapter adapter, final RequestResultFragment.Listener listener)
        {
            if (result != null)
            {
                // Each user on the page becomes one item appended to the adapter, in page order; a
                // null result adds nothing.
                for (int ii = 0; ii < result.getContent().size(); ii++)
                {
                    final UserInfo userInfo = result.getContent().get(ii);

                    adapter.add(createUserInfoItem(smarty, adapter, adapter.getContext(), userInfo, listener));
                }
            }
        }

        private PreferencesItem createUserInfoItem(Smarty smarty, PreferencesArrayAdapter adapter,
                                                   final Context context, final UserInfo userInfo, final RequestResultFragment.Listener listener)
        {
            return new PreferencesItem(
                    true,
                    new UserInfoItemViewProvider(new UserInfoItemViewProvider.DataProvider()
                    {
                        // Created once per item from the adapter's context and then reused for the
                        // avatar, mask and status drawables.
                        private ResourcesProvider resourcesProvider = new ResourcesProvider(context);

                        @Override
                        public Resource getAvatarResource()
                        {
                            // All drawables use ResourceSize.SMALL to match the compact list row.
                            return resourcesProvider.getAvatarResource(userInfo.getProfile(), ResourceSize.SMALL);
                        }

                        @Override
                        public Drawable getAvatarMaskDrawable()
                        {
                            return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.SMALL);
                        }

                        @Override
                        public String getDisplayName()
                        {
                            return userInfo.getProfile().getDisplayName();
                        }

                        @Override
                        public Drawable getStatusDrawable()
                        {
                            return resourcesProvider.getBuddyStateDrawable(
                                    userInfo.isOnline(),
                                    userInfo.getState(),
                                    ResourceSize.SMALL);
                        }

                        @Override
                        public String getName()
                        {
                            return userInfo.getName();
                        }
                    }),
                    new PreferencesItem.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(Context context, PreferencesItem.OnItemClickListener.OnDataSetChangeListener dataSetChangeListener)
                        {
                            // The click passes the UserInfo captured for this row to the listener
                            // given to presentResult, if there is one.
                            if (listener != null)
                            {
                                listener.onRequestResultFragmentFinish(userInfo);
                            }
                        }
                    }
            );
        }
    }
}
