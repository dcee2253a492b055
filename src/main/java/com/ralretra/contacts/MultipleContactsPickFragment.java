/*
 * Fragment for choosing several phone contacts at once, built on the inherited contacts list.
 * onCreateView installs a toolbar whose custom view holds the search field and a horizontal strip
 * of chosen contacts. It then puts the list in multiple-choice mode and registers this fragment
 * for selection updates. Each update shows or hides the invite button and the strip, rebinds the
 * strip adapter and clears the search. Tapping invite turns the picked items into parcelable
 * entries and returns them as the activity result, which finishes the activity.
 */
package com.ralretra.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralretra.VippieApplication;
import com.ralretra.commons.util.Log;
import com.ralretra.connect.R;

import java.util.ArrayList;
import java.util.List;

public final class MultipleContactsPickFragment extends ContactsFragment
                                                implements ContactsList.ContactsSelectedListener {

	private RelativeLayout selectedContainer;
	private ActionBar actionBar;
    private FloatingActionButton inviteButton;
    private RecyclerView selectedList;
    private SelectedContactsAdapter selectedAdapter;

    /**
     * Copies every entry of the caller's bundle into the launch intent's extras.
     */
    public static void putBundleExtras(final Bundle bundle, final Intent intent) {
		intent.putExtras(bundle);
	}

	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection runs right after super.onCreate, before any view of this fragment is built.
		VippieApplication.getInstance().components.inject(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	    		final Bundle savedInstanceState) {
		// The view returned by super holds the toolbar and the invite button that are looked up
		// below.
		View inflatedView = super.onCreateView(inflater, container, savedInstanceState);
		
        Toolbar toolbar = (Toolbar)inflatedView.findViewById(R.id.toolbar);
		((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

		actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// The title is hidden and the custom view enabled, so the search field and the selection
		// strip take the title's place.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		
		// Inflated with no parent because setCustomView below attaches it to the action bar.
		View selectedContactsView = inflater.inflate(R.layout.selected_contacts_horizontal_list, null);
        searchField = (EditText)selectedContactsView.findViewById(R.id.contacts_multiple_search);
        // Typing in this field drives the inherited searchWatcher.
        searchField.addTextChangedListener(searchWatcher);
        
        selectedContainer = (RelativeLayout)selectedContactsView.findViewById(R.id.contacts_multiple_selected_list_container);
        
        selectedList = (RecyclerView)selectedContactsView.findViewById(R.id.contacts_multiple_selected_list);
        ItemSpacingDecoration spacingDecoration = new ItemSpacingDecoration();
        selectedList.addItemDecoration(spacingDecoration);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
     	layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(layoutManager);
        // One adapter instance is kept so that onContactsSelected can swap its list and refresh
        // it.
        selectedAdapter = new SelectedContactsAdapter();
        selectedList.setAdapter(selectedAdapter);
		actionBar.setCustomView(selectedContactsView);
		
		inviteButton = (FloatingActionButton) inflatedView.findViewById(R.id.contacts_invite_container);
        inviteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final List<ContactListItem> pickedItems = list.getPickedContacts();
				// With nothing picked, a tap does nothing and the activity stays open.
				if (pickedItems.size() > 0) {
		    		List<ParacerableContactEntry> result = new ArrayList<ParacerableContactEntry>();
		    		for (ContactListItem contactListItem : pickedItems) {
			    		// Each picked item must be a ContactListAdapter holding a PhoneContact;
			    		// any other type throws ClassCastException here.
			    		ContactListAdapter contiListItem = (ContactListAdapter)contactListItem;
			    		PhoneContact contact = (PhoneContact)contiListItem.contact;
			    		// The number returned is the user part of the URI of the contact's primary
			    		// entry.
			    		String phoneNumber = contact.getPrimaryEntry().uri.user;
			    	    result.add(new ParacerableContactEntry(contact.getId(), contact.getName(), phoneNumber));
					}
		    		
					Log.d("ContactsActivity: MultipleContactsSelected: " + result);
		    		Intent intent = new Intent();
		    		// MultipleContactsPicker.onContactsPicked reads the result under this same key.
		    		intent.putParcelableArrayListExtra("key_multiple_contacts_picked", (ArrayList<ParacerableContactEntry>)result);
		    		getActivity().setResult(Activity.RESULT_OK, intent);
		    		getActivity().finish();
				}
			}
        });
        
		// Multiple choice lets the list hold several picked contacts at once, and the list reports
		// each change to onContactsSelected.
		list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		
		final Intent intent = getActivity().getIntent();
		// An optional "contacts" long array in the launching intent is handed to the list as
		// invalid contact ids.
		if (intent != null && intent.hasExtra("contacts")) {
			final long[] invalidContactIds = intent.getLongArrayExtra("contacts");
			list.setInvalidContactsId(invalidContactIds);
		}
		
        list.setContactsSelectedListener(this);
        
        // The inherited add button is hidden on this screen.
        addButton.setVisibility(View.GONE);
        
		return inflatedView;
	}

	@Override
	protected void setupSearchMenu(final Menu menu, final MenuInflater inflater) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.contacts_multiple_pick;
	}

    @Override
    public void onContactsSelected(final List<ContactListItem> selectedAdapterEntries) {
    	Log.d("ContactsMultiplFragment selected Entries size: " + selectedAdapterEntries.size());
        if (selectedAdapterEntries.size() > 0) {
        	inviteButton.setVisibility(View.VISIBLE);
        	selectedContainer.setVisibility(View.VISIBLE);
        } else {
        	inviteButton.setVisibility(View.GONE);
        	selectedContainer.setVisibility(View.GONE);
        }
        // The adapter keeps the caller's list by reference rather than a copy.
        selectedAdapter.selectedContacts = selectedAdapterEntries;
        selectedAdapter.notifyDataSetChanged();
        // Clearing the field after each selection change also runs searchWatcher with empty text.
        searchField.setText("");
    }
    
    @Override
    protected void onEntrySelected(final ContactListAdapter contact) {
    }

	@Override
	public void setActionBarTitle(final String title) {
		// Do nothing
	}

	@Override
	protected boolean isOtherTabActive() {
		return true;
	}
	
	@Override
	protected void bindFilterTabs() {
		// The base binding runs first, and then the all tab's click listener is replaced, so a tap
		// applies setVippieAndAmericaFilter2 before marking the tab as selected.
		super.bindFilterTabs();
		allTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				setVippieAndAmericaFilter2();
				selectFilterTab(R.id.contacts_filter_all);
			}
		});
	}
	
	/**
	 * Spaces recycler view items apart by a fixed number of pixels.
	 */
	public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
	     
	    /**
	     * Gap in pixels, written into the item's offset Rect.
	     */
	    private final int spacing;
	 
	    public ItemSpacingDecoration() {
	        this.spacing = 6;
	    }
	 
	    @Override
	    public void getItemOffsets(final Rect outRect,
	            final View view,
	            final RecyclerView parent,
	            final RecyclerView.State state) {
	        // Only the right edge is offset, so adjacent cells sit 6 px apart and the last cell
	        // also has 6 px after it.
	        outRect.right = spacing;
	    }
	}
	
	public final class SelectedContactsAdapter extends RecyclerView.Adapter {
		
		/**
		 * Replaced wholesale by onContactsSelected; it starts empty so the first layout has a list
		 * to read.
		 */
		List<ContactListItem> selectedContacts = new ArrayList<ContactListItem>();

	    /*
	     * A New ViewHolder is created whenever the RecyclerView needs a new row cell to represent an item
	     * The itemView is your row cells View (root)
	     */
	    public final class SelectedContactViewHolder extends RecyclerView.ViewHolder {
	        public LinearLayout firstRow;
	        public TextView firstName;
	        public ImageView firstAvatar;
	        public LinearLayout secondRow;
	        public TextView secondName;
	        public ImageView secondAvatar;
	        
	        public SelectedContactViewHolder(final View itemView) {
	            super(itemView);
	            firstRow = (LinearLayout) itemView.findViewById(R.id.selected_contact_row_1);
	            firstName = (TextView) itemView.findViewById(R.id.selected_contact_name_1);
	            firstAvatar = (ImageView) itemView.findViewById(R.id.avatar_image_1);
	            secondRow = (LinearLayout) itemView.findViewById(R.id.selected_contact_row_2);
	            secondName = (TextView) itemView.findViewById(R.id.selected_contact_name_2);
	            secondAvatar = (ImageView) itemView.findViewById(R.id.avatar_image_2);
	        }
	    }

	    @Override
	    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
	        SelectedContactViewHolder holder = (SelectedContactViewHolder)viewHolder;
	        // Cell p shows entries 2p and 2p+1. With 3 contacts at position 1, firstIndex 2 is
	        // shown and secondIndex 3 is past the end, so the second row is hidden.
	        int firstIndex = position*2;
	        if (selectedContacts.size() > firstIndex) {
	        	holder.firstRow.setVisibility(View.VISIBLE);
	        	bindContactName(holder.firstName, firstIndex);
	        } else {
	        	holder.firstRow.setVisibility(View.GONE);
	        }
	        int secondIndex = position*2 + 1;
	        if (selectedContacts.size() > secondIndex) {
	        	holder.secondRow.setVisibility(View.VISIBLE);
	        	bindContactName(holder.secondName, secondIndex);
	        } else {
	        	holder.secondRow.setVisibility(View.GONE);
	        }
	    }
	    
	    /**
	     * Sets only the display name; the avatar views in the holder are not touched here.
	     */
	    private void bindContactName(final TextView nameView, final int index) {
	    	ContactListItem item = selectedContacts.get(index);
	    	String name = item.getDisplayName();
	    	nameView.setText(name);
	    }

	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
	        View contactView = 
	        		LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_contacts_list_row, parent, false);
	        return new SelectedContactViewHolder(contactView);
	    }

	    @Override
	    public int getItemViewType(final int position) {
	        return super.getItemViewType(position);
	    }

	    @Override
	    public int getItemCount() {
	        // Two contacts per cell plus one, for example 3 contacts give 3/2+1 = 2 cells; rows
	        // past the end are hidden by onBindViewHolder.
	        return ((selectedContacts.size())/2 + 1);
	    }
	}
}
