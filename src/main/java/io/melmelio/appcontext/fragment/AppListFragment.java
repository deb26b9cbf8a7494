/*
 * Shows a vertical RecyclerView list whose contents are configured by the argument Bundle given to
 * `newInstance`. `onAttach` copies KEY_TYPE, KEY_APPS_AND_SERVICES and KEY_ALL_APPS into fields,
 * and `onCreateView` inflates the layout and builds an AppListAdapter from the same arguments.
 * Results from PackageLoader arrive through `onResult`, which hands the items to the adapter,
 * shows the list and hides the progress view. Filter changes from `onChanged` are forwarded to the
 * adapter, which is recovered from the view first if the field is still null.
 */
package io.melmelio.appcontext.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.adapter.AppListAdapter;
import io.melmelio.appcontext.listener.Callbacks;
import io.melmelio.appcontext.loader.PackageLoader;
import io.melmelio.appcontext.loader.ResultListener;

public final class AppListFragment extends Fragment
	implements ResultListener, Callbacks.StateListener
{
	/**
	 * This is set in `onCreateView`, and `onChanged` may set it again from `mView`.
	 */
	private RecyclerView listView;
	/**
	 * This stays null until `onCreateView` runs. `onResult` uses it without a check, so results
	 * must not arrive before the view is built.
	 */
	public AppListAdapter adapter;

	/**
	 * This holds -1 when the arguments lack KEY_TYPE.
	 */
	public int type;
	private boolean showAppsAndServices;
	private boolean showAllApps;

	@Override
	@SuppressWarnings({ "deprecation", "RedundantSuppression" })
	public final void onAttach ( final Context context )
	{
		super.onAttach ( context );

		if ( this.mArguments != null )
		{
			// -1 marks a missing KEY_TYPE here. The view-building onCreateView below reads KEY_TYPE
			// again without that fallback.
			this.type = this.mArguments.getInt ( "KEY_TYPE", -1 );
			// Bundle.getBoolean gives false for an absent key, so both flags default to off.
			this.showAppsAndServices = this.mArguments.getBoolean ( "KEY_APPS_AND_SERVICES" );
			this.showAllApps = this.mArguments.getBoolean ( "KEY_ALL_APPS" );

			new StringBuilder ( "onAttach(), type: " ).append ( this.type )
				.append ( ", showAppsAndServices: " ).append ( this.showAppsAndServices )
				.append ( ", showAllApps: " ).append ( this.showAllApps );
		}
	}

	@Override
	public final View onCreateView( final LayoutInflater inflater, final ViewGroup container )
	{
		// The root is passed only for layout parameters (attachToRoot false), because the fragment
		// framework attaches the returned view itself.
		final ViewGroup view = ( ViewGroup )inflater.inflate
				(
					R.layout.fragment_applist,
					container,
					false
				);

		// The adapter is built from mArguments' values again rather than from the fields set in
		// onAttach(Context).
		this.adapter = new AppListAdapter
				(
					this.getContext(),
					this.mArguments.getInt ( "KEY_TYPE" ),
					this.mArguments.getBoolean ( "KEY_APPS_AND_SERVICES" ),
					this.mArguments.getBoolean ( "KEY_ALL_APPS" )
				);

		listView = view.findViewById ( R.id.listview );
		listView.setLayoutManager ( new LinearLayoutManager ( this.getActivity ()) );
		listView.setAdapter ( adapter );

		return view;
	}

	/**
	 * The Bundle becomes the fragment's arguments and is read in `onAttach` and `onCreateView`, so
	 * it must carry the three keys before the fragment is attached.
	 */
	public static AppListFragment newInstance ( final Bundle params )
	{
		final AppListFragment fragment = new AppListFragment();

		fragment.setArguments ( params );

		return fragment;
	}

	@Override
	public final void onResult ( final String callerId, final Object result )
	{
		// Only results whose `callerId` equals PackageLoader's canonical class name are handled.
		// Results from any other caller are ignored.
		final String loaderName = PackageLoader.class.getCanonicalName ();

		if ( loaderName.equals ( callerId ) )
		{
			// This is a raw, unchecked cast: a non-List `result` throws ClassCastException.
			final List items = ( List )result;

			adapter.setItems ( items );
			this.listView.setVisibility ( View.VISIBLE );

			// The list is shown in any case. The progress view is hidden only when mView is non-null.
			if ( this.mView != null )
			{
				this.mView.findViewById ( R.id.linearlayout_progress)
						.setVisibility ( View.GONE );
			}
		}
	}

	@Override
	public final void onChanged ( final boolean showAllApps, final boolean showAppsAndServices )
	{
		// With no adapter yet, this tries to recover it from the listview found under mView. If that
		// fails, the change is dropped, not queued.
		if ( adapter == null )
		{
			if ( this.listView == null )
			{
				if ( this.mView != null )
				{
					this.listView = ( RecyclerView )this.mView.findViewById(R.id.listview);
				}

				else
				{
					new StringBuilder ( "Type " )
							.append ( this.mArguments.getInt ( "KEY_TYPE", -1 ) )
							.append ( " getView() is null!" );
				}
			}

			if ( this.listView != null )
			{
				// This cast assumes the RecyclerView still holds the AppListAdapter set in onCreateView(...).
				adapter = ( AppListAdapter )this.listView.getAdapter ();
			}

			else
			{
				new StringBuilder ( "Type " )
						.append ( this.mArguments.getInt ( "KEY_TYPE", -1 ) )
						.append ( " mAppListView is still null!" );
			}
		}

		new StringBuilder ( "Type " )
				.append ( this.mArguments.getInt ( "KEY_TYPE", -1 ) )
				.append ( " Fragment, mAppListAdapter is null: " )
				.append ( this.adapter == null );

		new StringBuilder ( "Type " )
				.append ( this.mArguments.getInt ( "KEY_TYPE", -1 ) )
				.append ( " Fragment, mAppListView is null: " )
				.append ( this.listView == null );

		// Filter changes reach the list only through the adapter. Without one, nothing is
		// refreshed.
		if ( this.adapter != null)
		{
			new StringBuilder("Type " )
					.append ( this.mArguments.getInt ( "KEY_TYPE", -1 ) )
					.append ( " Fragment, Dispatching onFilterChanged(" )
					.append ( showAllApps )
					.append ( "," )
					.append ( showAppsAndServices )
					.append ( ")" );

			this.adapter.onChanged ( showAllApps, showAppsAndServices );
		}

		else
		{
			new StringBuilder ( "Type " )
					.append ( this.mArguments.getInt ( "KEY_TYPE", -1 ) )
					.append ( " Fragment, Not dispatching onFilterChanged(" )
					.append ( showAllApps )
					.append ( "," )
					.append ( showAppsAndServices )
					.append ( ")" );
		}
	}
}
