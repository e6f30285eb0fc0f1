package com.lanbera.anveshijain.fragment;

import androidx.fragment.app.Fragment;

/**
 * The wallet's fan XP tab. PaytmWalletActivity's pager names its page by this type; the wallet's
 * page list holds no instance of it.
 */
public class FragmentUserExp extends Fragment {
}
