/*
 * Backs a RecyclerView of apps in one of three modes chosen by `type`. Modes 0 and 1 show a
 * checkbox bound to activityChecked or serviceChecked, and mode 2 shows a hook switch with a
 * reboot hint. Items flow through three lists: allItems from setItems, filteredItems with those
 * that pass the FilterState flags and type, and displayedItems, which is either filteredItems or
 * the latest PackageSearchTask result delivered to onResult. A row click flips its control, and
 * onCheckedChanged writes the new state into the item. For checkboxes, setItemChecked keeps the
 * matching entries in filteredItems and allItems in step; for switches, a HookedPackagesUpdater
 * runs in the background.
 */
package io.melmelio.appcontext.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.listener.Callbacks;
import io.melmelio.appcontext.loader.HookedPackagesUpdater;
import io.melmelio.appcontext.loader.PackageSearchTask;
import io.melmelio.appcontext.loader.ResultListener;
import io.melmelio.appcontext.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class AppListAdapter extends RecyclerView.Adapter implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		ResultListener, Callbacks.StateListener {
	/**
	 * Source for getItemCount and onBindViewHolder; row positions and view tags index into this
	 * list.
	 */
	List<AppInfo> displayedItems;
	public int type;
	public List<AppInfo> filteredItems;
	private List<AppInfo> allItems;
	/**
	 * Last applied filter flags, compared in onChanged to skip refiltering when nothing changed.
	 */
	private FilterState filterState;
	// true während onBindViewHolder läuft, dann löst onCheckedChanged kein notifyItemChanged aus.
	private boolean updating;
	private Context context;
	private String searchQuery;
	private PackageSearchTask searchTask;

	/**
	 * type kann 0 (Activities), 1 (Services) oder 2 (Hooked Services) sein.
	 */
	public AppListAdapter(Context context, int type, boolean showAppsAndServices, boolean showAllApps) {
		// A type outside 0..2 does not stop construction. With showAppsAndServices off,
		// filterDisplayableItems then keeps no item for it.
		if(type != 0 && type != 1 && type != 2) {
			new StringBuilder().append("Wrong type ").append(type).append(" passed to Constructor!");
		}
		this.context = context;
		this.filterState = new FilterState(showAppsAndServices, showAllApps);

		this.type = type;
		// Runs after filterState and type are set, since filtering reads both. It leaves allItems,
		// filteredItems and displayedItems non-null and empty.
		setItems(null);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AppItemViewHolder itemHolder = (AppItemViewHolder) holder;
		// Set before any setChecked below, because those calls fire onCheckedChanged on this
		// adapter right away.
		this.updating = true;

		AppInfo currInfo = this.displayedItems.get(position);

		switch (this.type) {
			case 0:
				// The tag carries the adapter position, which onCheckedChanged reads back to find
				// the item in displayedItems.
				itemHolder.checkBox.setTag(position);
				// Any positive value counts as checked; onCheckedChanged only ever writes 1 or 0.
				boolean checked = currInfo.activityChecked > 0;

				itemHolder.checkBox.setChecked(checked);
				break;
			case 1:
				itemHolder.checkBox.setTag(position);

				checked = currInfo.serviceChecked > 0;

				itemHolder.checkBox.setChecked(checked);
				break;
			case 2:
				itemHolder.hookSwitch.setTag(position);

				itemHolder.hookSwitch.setChecked(currInfo.hooked);

				// Shows the reboot hint when the pending state disagrees with the switch. For
				// example, hooked with serviceCount 3 and hookedServiceCount 2 shows it, and not
				// hooked with hookedServiceCount 1 shows it too.
				if(currInfo.hooked && currInfo.hookedServiceCount != currInfo.serviceCount || !currInfo.hooked && currInfo.hookedServiceCount > 0) {
					itemHolder.rebootRequiredText.setVisibility(View.VISIBLE);
				}
				else {
					itemHolder.rebootRequiredText.setVisibility(View.GONE);
				}
				break;
		}

		itemHolder.rootLayout.setOnClickListener(this);
		// onClick reads this position tag to know which row was tapped.
		itemHolder.rootLayout.setTag(position);
		itemHolder.subtitleText.setText(currInfo.packageName);
		itemHolder.titleText.setText(currInfo.label);

		itemHolder.iconImage.setImageDrawable(currInfo.icon);

		// Reset on every bind because holders are recycled between rows.
		itemHolder.loadingProgress.setVisibility(View.GONE);
		itemHolder.iconImage.setVisibility(View.VISIBLE);

		itemHolder.position = position;

		this.updating = false;
	}

	@Override
	public int getItemCount() {
		return this.displayedItems.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.listitem_applist, parent, false);

		// The holder fixes checkbox or switch visibility and listeners once, from this adapter's
		// type.
		return new AppItemViewHolder(itemView, this.type, this);
	}

	/**
	 * Die Liste der aktuell sichtbaren Items wird nur erneuert
	 * wenn überhaupt etwas geändert wurde.
	 */
	@Override
	public void onChanged(boolean showAllApps, boolean showAppsAndServices) {
		new StringBuilder("onFilterChanged(").append(showAllApps).append(",").append(showAppsAndServices).append(")");

		// The new flags are compared with the previous ones, which are only overwritten
		// afterwards. Example: with stored (false, false), a call with showAllApps true refilters
		// once, and repeating that call refilters no more.
		if(showAllApps != this.filterState.showAllApps || showAppsAndServices != this.filterState.showAppsAndServices) {
			// Filtering uses the parameters rather than filterState, because filterState still
			// holds the old flags at this point.
			this.filterDisplayableItems(showAllApps, showAppsAndServices);

			this.notifyDataSetChanged();
		}

		this.filterState.showAllApps = showAllApps;
		this.filterState.showAppsAndServices = showAppsAndServices;
	}

	private void filterDisplayableItems(boolean showAllApps, boolean showAppsAndServices) {
		new StringBuilder("filterDisplayableItems(), showAppsAndServices: ").append(this.filterState.showAppsAndServices).append(", showAllApps: ").append(this.filterState.showAllApps);

		// A fresh list rather than clearing the old one, so a list handed to an earlier
		// PackageSearchTask is not changed in place.
		this.filteredItems = new ArrayList(20);

		for (AppInfo currItem : this.allItems) {
			boolean add;

			if(showAppsAndServices) {
				// In combined mode an item qualifies if it has any activity or service. Unless
				// showAllApps is set, only launchable items pass.
				add = currItem.activityCount + currItem.serviceCount > 0 && (showAllApps || currItem.launchable);
			}

			// Activity oder services
			else {
				if(this.type == 0) {
					// Example: for type 0, an item with activityCount 2 and launchable false is
					// kept only when showAllApps is true.
					add = currItem.activityCount > 0 && (showAllApps || currItem.launchable);
				}
				else if(this.type == 1 || this.type == 2) {
					add = currItem.serviceCount > 0 && (showAllApps || currItem.launchable);
				}
				else {
					add = false;
				}
			}
			if(add) {
				this.filteredItems.add(currItem);
			}
		}

		// Damit auch jetzt bei Änderung der Filterkriterien noch richtig gefiltert wird, wenn
		// gerade in der Liste gesucht wurde.
		if(this.searchQuery != null && this.searchQuery.trim().length() > 0) {
			// The search result arrives later through onResult. Until then displayedItems holds
			// the previous list, narrowed to the items that still pass the filter.
			this.displayedItems = new ArrayList(this.displayedItems);
			this.displayedItems.retainAll(this.filteredItems);
			// Reruns the current query against the new filteredItems.
			setSearchQuery(this.searchQuery);
		}
		else {
			// Both fields now refer to the same list object.
			this.displayedItems = this.filteredItems;
			this.notifyDataSetChanged();
		}

		new StringBuilder("mDisplayedItems num: ").append(this.displayedItems.size());
	}

	public void setItems(List<AppInfo> items) {
		// A null list becomes an empty one. A given list is kept by reference, so later changes to
		// it show in allItems.
		this.allItems = items == null ? new ArrayList(0) : items;

		this.filterDisplayableItems(this.filterState.showAllApps, this.filterState.showAppsAndServices);
		this.notifyDataSetChanged();
	}

	/**
	 * Copies each item's check state from the other mode into this adapter's mode, writing into
	 * the passed items themselves. For type 0, activityChecked takes serviceChecked; for type 1,
	 * serviceChecked takes activityChecked. Example: an item with activityChecked 1 passed to a
	 * type 1 adapter gets serviceChecked 1. Type 2 changes nothing and only refreshes the rows.
	 */
	public void updateItems(List<AppInfo> items) {
		for (AppInfo info : items) {
			if (this.type == 0) {
				updateItemState(info, info.serviceChecked);
			} else if (this.type == 1) {
				updateItemState(info, info.activityChecked);
			}
		}
		this.notifyDataSetChanged();
	}

	private void updateItemState(AppInfo info, int state) {
		if (this.type == 0) {
			info.activityChecked = state;
		} else if (this.type == 1) {
			info.serviceChecked = state;
		}

		// Matching is by equals, and only the first equal entry in each list is updated.
		for (AppInfo currInfo : filteredItems) {
			if (currInfo.equals(info)) {
				if (this.type == 0) {
					currInfo.activityChecked = info.activityChecked;
				} else if (this.type == 1) {
					currInfo.serviceChecked = info.serviceChecked;
				}
				break;
			}
		}
		for (AppInfo currInfo : allItems) {
			if (currInfo.equals(info)) {
				if (this.type == 0) {
					currInfo.activityChecked = info.activityChecked;
					break;
				} else if (this.type == 1) {
					currInfo.serviceChecked = info.serviceChecked;
					break;
				}
			}
		}
	}

	public final void setSearchQuery(String query) {
		this.searchQuery = query;
		// The search runs on the shared thread pool. Its result reaches onResult, which replaces
		// displayedItems. A search still running is cancelled, so its result can't come last.
		if (this.searchTask != null) {
			// cancel(false) does not interrupt a background step that is already running;
			// AsyncTask then calls onCancelled for that task rather than onPostExecute.
			this.searchTask.cancel(false);
		}
		// A new task is needed each time because an AsyncTask executes only once. It searches
		// filteredItems, so results always respect the current filter.
		this.searchTask = new PackageSearchTask(this.filteredItems, this);
		this.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
	}

	@Override
	public final void onResult(String callbackSource, Object result) {
		// Results are matched by PackageSearchTask's canonical class name and replace
		// displayedItems as given.
		if (PackageSearchTask.class.getCanonicalName().equals(callbackSource)) {
			this.displayedItems = (List<AppInfo>) result;
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View clickedView) {
		if (clickedView.getId() == R.id.linearlayout_listitem_root) {
			int clickedPos = (int) clickedView.getTag();
			// -1 stays for an unknown type, so such a click changes nothing.
			int checkBoxId = -1;

			switch (this.type) {
				case 0:
				case 1:
					checkBoxId = R.id.checkbox_group;
					break;
				case 2:
					checkBoxId = R.id.switch_hooked_services;
					break;
			}

			if (checkBoxId != -1) {
				CompoundButton checkbox = clickedView.findViewById(checkBoxId);

				checkbox.setChecked(!checkbox.isChecked()); // trigger callback onCheckedChanged
			}
		}
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		new StringBuilder("onCheckedChanged() ").append(compoundButton.getId()).append(" checked: ").append(checked);

		int compoundButtonId = compoundButton.getId();
		// The tag is the position from the latest bind, so it is valid only while displayedItems
		// has not been replaced since.
		int pos = (int) compoundButton.getTag();
		// 1 means checked and 0 means unchecked. This is the value written into activityChecked or
		// serviceChecked.
		int pendingState = checked ? 1 : 0;

		switch (compoundButtonId) {
			case R.id.checkbox_group:
				new StringBuilder("checkbox ").append(compoundButton.getTag()).append(" clicked!");
				// During bind, this rewrites the state just read from the item as 1 or 0, so no
				// updating check is needed.
				setItemChecked(this.displayedItems.get(pos), pendingState);
				break;
			case R.id.switch_hooked_services:
				AppInfo info = this.displayedItems.get(pos);
				// Also set during bind, where checked already equals the item's hooked flag.
				info.hooked = checked;

				if(!this.updating) {
					// Rebinding refreshes the reboot hint for the row whose hooked flag changed.
					notifyItemChanged(pos);
				}

				// The hooked package list is updated in the background, for the user's toggles only.
				if(this.updating) {
					break;
				}
				// On uses createForAdding and off uses createForRemoving; each toggle runs as a
				// separate task on the shared pool.
				if(checked) {
					HookedPackagesUpdater.createForAdding(this.context, info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else {
					HookedPackagesUpdater.createForRemoving(this.context, info).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
		}
	}

	/**
	 * Setzt das CheckBox item in den 3 Listen einheitlich.
	 */
	void setItemChecked(AppInfo appItem, int pendingState) {
		// appItem must be present, by equals, in both filteredItems and allItems. For a missing
		// item, indexOf gives -1 and get throws IndexOutOfBoundsException. Type 2 writes nothing.
		if (this.type == 0) {
			appItem.activityChecked = pendingState;

			this.filteredItems.get(this.filteredItems.indexOf(appItem)).activityChecked = pendingState;
			this.allItems.get(this.allItems.indexOf(appItem)).activityChecked = pendingState;
		} else if (this.type == 1) {
			appItem.serviceChecked = pendingState;

			this.filteredItems.get(this.filteredItems.indexOf(appItem)).serviceChecked = pendingState;
			this.allItems.get(this.allItems.indexOf(appItem)).serviceChecked = pendingState;
		}
	}

	/**
	 * Finds all row views once, and the constructor's switch decides which control is visible and
	 * listened to.
	 */
	final static class AppItemViewHolder extends RecyclerView.ViewHolder {
		final LinearLayout rootLayout;
		final CheckBox checkBox;
		final TextView titleText;
		final TextView subtitleText;
		final TextView rebootRequiredText;
		final ImageView iconImage;
		final ProgressBar loadingProgress;
		final SwitchCompat hookSwitch;
		int position;

		AppItemViewHolder(View itemView, final int type, AppListAdapter adapter) {
			super(itemView);

			this.rootLayout = itemView.findViewById(R.id.linearlayout_listitem_root);
			this.checkBox = itemView.findViewById(R.id.checkbox_group);
			this.titleText = itemView.findViewById(R.id.textview_title);
			this.subtitleText = itemView.findViewById(R.id.textview_subtitle);
			this.rebootRequiredText = itemView.findViewById(R.id.textview_reboot_required);
			this.iconImage = itemView.findViewById(R.id.imageview_icon);
			this.loadingProgress = itemView.findViewById(R.id.progressbar_parent_icon_loading);
			this.hookSwitch = itemView.findViewById(R.id.switch_hooked_services);

			// For type 2, rebootRequiredText visibility is left to onBindViewHolder. A type
			// outside 0..2 changes no visibility and attaches no checked listener.
			switch (type) {
				case 0:
				case 1:
					this.checkBox.setVisibility(View.VISIBLE);
					this.hookSwitch.setVisibility(View.GONE);
					this.rebootRequiredText.setVisibility(View.GONE);
					this.checkBox.setOnCheckedChangeListener(adapter);
					break;
				case 2:
					this.checkBox.setVisibility(View.GONE);
					this.hookSwitch.setVisibility(View.VISIBLE);
					this.hookSwitch.setOnCheckedChangeListener(adapter);
			}

			this.rootLayout.setOnClickListener(adapter);
		}
	}

	/**
	 * Inner class holding the flags last applied by the constructor or onChanged.
	 */
	private final class FilterState {
		boolean showAppsAndServices;
		boolean showAllApps;

		FilterState(boolean showAppsAndServices, boolean showAllApps) {
			this.showAppsAndServices = showAppsAndServices;
			this.showAllApps = showAllApps;
		}
	}
}
