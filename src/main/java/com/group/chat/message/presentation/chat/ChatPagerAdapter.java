package com.group.chat.message.presentation.chat;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The two pages of a group thread's split view: page 0 the group replies, page 1 the one-to-one
 * messages.
 */
public class ChatPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages = {new ChatFragment(), new ChatFragment()};

    public ChatPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    public Fragment getFragment(int position) {
        return position >= 0 && position < pages.length ? pages[position] : null;
    }
}
