/*
 * Pages four fixed fragments (move notation, invitations, engine analysis and chat) and draws a
 * custom strip of icon tabs above the pager. tabSetup must run before setSelectedTab and the
 * notification methods, because it creates the tabs and stores the pager. On each page change the
 * strip is rebuilt with the selected tab first, shown in the primary color with its badge cleared.
 * Notification counts change only on tabs that are not selected.
 */
package com.renrerio.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrerio.R;
import com.renrerio.application.AndroidServices;
import com.renrerio.ui.fragments.AnalyzeFragment;
import com.renrerio.ui.fragments.GameChatFragment;
import com.renrerio.ui.fragments.GameMovesFragment;
import com.renrerio.ui.fragments.InvitationsFragment;
import com.renrerio.ui.views.NotificationImageView;
import com.renrerio.util.FontAwesomeIcon;
import com.renrerio.util.IconicFontDrawable;

public class OnlineGamePagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * These positions also index fragments, icons, selectedIcons and tabs, and all four arrays
	 * have length 4.
	 */
	public static final int NOTATION_TAB = 0;
	public static final int INVITATIONS_TAB = 1;
	public static final int ENGINE_TAB = 2;
	public static final int CHAT_TAB = 3;
	
	/**
	 * Created once in the constructor. getItem and the typed getters return these same instances,
	 * until instantiateItem records the fragment the pager really shows, such as one the fragment
	 * manager restored.
	 */
	private Fragment fragments[] = new Fragment[4];
	
	private IconicFontDrawable icons[]; // not selected ones
	/**
	 * The same glyphs in the primary color, swapped in for the tab the pager is showing.
	 */
	private IconicFontDrawable selectedIcons[];
	/**
	 * Stays null until tabSetup runs.
	 */
	private NotificationImageView tabs[];
	private ViewPager pager;

	public OnlineGamePagerAdapter(FragmentManager fm) {
		super(fm);	
		fragments[NOTATION_TAB] = GameMovesFragment.newInstance();
		fragments[INVITATIONS_TAB] = InvitationsFragment.newInstance();
		fragments[ENGINE_TAB] = AnalyzeFragment.newInstance();
		fragments[CHAT_TAB] = GameChatFragment.newInstance();
	}
	
	public GameMovesFragment getGameMovesFragment() {
		return (GameMovesFragment) fragments[NOTATION_TAB];
	}
	
	public GameChatFragment getGameChatFragment() {
		return (GameChatFragment) fragments[CHAT_TAB];
	}
	
	public InvitationsFragment getInvitationsFragment() {
		return (InvitationsFragment) fragments[INVITATIONS_TAB];
	}
	
	public AnalyzeFragment getAnalyzeFragment() {
		return (AnalyzeFragment) fragments[ENGINE_TAB];
	}
	
	
	/**
	 * Returns the pre-built instance, so the superclass never gets a second fragment for a
	 * position.
	 */
	@Override public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override public Object instantiateItem(ViewGroup container, int position) {
		fragments[position] = (Fragment) super.instantiateItem(container, position);
		return fragments[position];
	}

	@Override public int getCount() {
		// Always 4, fixed by the array size.
		return fragments.length;
	}
	
	private void initIcons(Context context) {
		icons = new IconicFontDrawable[4];
		selectedIcons = new IconicFontDrawable[4];
		// Tabs that are not selected use app_color_2.
		icons[NOTATION_TAB] = getIcon(context, FontAwesomeIcon.EDIT, AndroidServices.getColor(R.color.app_color_2));
		icons[INVITATIONS_TAB] = getIcon(context,FontAwesomeIcon.DOWNLOAD_ALT, AndroidServices.getColor(R.color.app_color_2));
		icons[ENGINE_TAB] = getIcon(context,FontAwesomeIcon.GEARS, AndroidServices.getColor(R.color.app_color_2));
		icons[CHAT_TAB] = getIcon(context,FontAwesomeIcon.CHAT, AndroidServices.getColor(R.color.app_color_2));
		
		selectedIcons[NOTATION_TAB] = getIcon(context, FontAwesomeIcon.EDIT, AndroidServices.PRIMARY_COLOR);
		selectedIcons[INVITATIONS_TAB] = getIcon(context,FontAwesomeIcon.DOWNLOAD_ALT, AndroidServices.PRIMARY_COLOR);
		selectedIcons[ENGINE_TAB] = getIcon(context,FontAwesomeIcon.GEARS, AndroidServices.PRIMARY_COLOR);
		selectedIcons[CHAT_TAB] = getIcon(context,FontAwesomeIcon.CHAT, AndroidServices.PRIMARY_COLOR);
	}
	
	private IconicFontDrawable getIcon( Context context , FontAwesomeIcon icon, int color ) {
		IconicFontDrawable result = new IconicFontDrawable( context, icon, color);
		result.setSizeDP( 40 );
		// The bounds match the intrinsic size, which follows from the 40dp set just before.
		result.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
		return result;
	}
	
	private void configureTabs( ViewGroup parent, ViewPager pager ) {
		// The strip is emptied and refilled in a new order on each call. For example, with chat
		// (3) selected the order becomes 3, 0, 1, 2.
		parent.removeAllViews();
		// Every tab is first reset to its plain icon, and only the selected tab is then switched
		// back.
		clearTabsSelection();
		
		int sel = pager.getCurrentItem(); // the selected tab is added first
		tabs[sel].setImageDrawable( selectedIcons[sel] );
		// Opening a tab clears its badge.
		tabs[sel].setCount( 0 );
		tabs[sel].setTabSelected( true );
		parent.addView( tabs[sel] );
		
		for ( int i = 0; i < tabs.length; i++ ) {
			if ( i == sel )
				continue;
			
			parent.addView( tabs[i] );
		}
			
	}
	
	private void clearTabsSelection() {
		for ( int i = 0; i < tabs.length; i++ ) {
			tabs[i].setImageDrawable( icons[i] );
			tabs[i].setTabSelected( false );
		}
	}
	
	public void tabSetup( Context context, final ViewGroup parent, final ViewPager pager, LayoutInflater inflater ) {	
		this.pager = pager;
		
		// Each tab is inflated without being attached to the parent, because configureTabs adds it
		// in the chosen order.
		tabs = new NotificationImageView[4];
		
		tabs[NOTATION_TAB] = (NotificationImageView) inflater.inflate( R.layout.custom_tab_icon1, parent, false );
		tabs[INVITATIONS_TAB] = (NotificationImageView) inflater.inflate( R.layout.custom_tab_icon1, parent, false );
		tabs[ENGINE_TAB] = (NotificationImageView) inflater.inflate( R.layout.custom_tab_icon1, parent, false );
		tabs[CHAT_TAB] = (NotificationImageView) inflater.inflate( R.layout.custom_tab_icon1, parent, false );
		
		// Must run before configureTabs, which reads both icon arrays.
		initIcons( context );
		
		configureTabs(parent, pager);
		
		for ( int i = 0; i < tabs.length; i++ ) {
			final int position = i; // cannot use i directly...
			tabs[i].setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Changing the page fires the listener below, which rebuilds the strip.
					pager.setCurrentItem( position );
				}
			} );
		}
			
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position ) {
				// refreshes tab icons and clears the selected tab's notification count
				configureTabs(parent, pager	);
				
				if ( position == INVITATIONS_TAB ) {
					// The invitation list is reloaded each time its tab becomes selected, through
					// the fragment that instantiateItem recorded.
					getInvitationsFragment().reloadInvitations();
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}	
	
	public void setSelectedTab( int i ) {
		// Goes through the pager, so the page-change listener reorders the tabs as it does for a
		// click.
		pager.setCurrentItem( i );
	}
	
	public void increaseNotifications( int tab ) {
		// The selected tab keeps the 0 that configureTabs gave it.
		if ( !tabs[tab].isTabSelected() )
			tabs[tab].setCount( tabs[tab].getCount() + 1 );
	}
	
	public void decreaseNotifications( int tab ) {
		// The count is clamped at zero: a count of 3 becomes 2, and a count of 0 stays 0 instead
		// of dropping to -1.
		if ( !tabs[tab].isTabSelected() ) 
			if ( (tabs[tab].getCount() - 1) >= 0 )
				tabs[tab].setCount( tabs[tab].getCount() - 1 );
			else
				tabs[tab].setCount( 0 );
	}
	
	public void setNotifications( int count, int tab ) {
		// The count is stored as given on a tab that is not selected, and ignored on the selected
		// one.
		if ( !tabs[tab].isTabSelected() )
			tabs[tab].setCount( count );
	}
}
