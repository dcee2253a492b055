package com.ralretra.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralretra.BaseFragment;
import com.ralretra.VippieApplication;
import com.ralretra.connect.R;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;
import com.ralretra.sip.SipManager2;
import com.ralretra.util.BitmapCallbacks;

import java.util.Vector;

/**
 * The messages tab of the main screen: one-to-one and group conversations, newest first. A click
 * opens the conversation; the menu starts a new message or a new group chat.
 */
public class MessageThreadsFragment extends BaseFragment implements MessageStore.MessageListener {

    /**
     * True while the tab is resumed and shown to the user.
     */
    private static boolean visible;

    SipManager2 sipSession;

    ContactsRepository contactLookup;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private com.ralretra.messages.widget.MessageThreadsList list;

    private boolean resumed;

    public static boolean isVisible2() {
        return visible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VippieApplication.getInstance().components.inject(this);
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messages_threads, container, false);
        list = (com.ralretra.messages.widget.MessageThreadsList) view.findViewById(R.id.messages_threads_list);
        list.setImageReadyCallback(new BitmapCallbacks.BitmapCallback<Contact>() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.adapter != null) {
                            list.adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof MessageThread) {
                    openThread((MessageThread) item);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisible();
        VippieApplication.getMessagesManager().addListener(this);
        reload();
    }

    @Override
    public void onPause() {
        VippieApplication.getMessagesManager().removeListener(this);
        resumed = false;
        updateVisible();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    private void updateVisible() {
        visible = resumed && getUserVisibleHint();
    }

    @Override
    public String labelFor(Context context) {
        return context.getString(R.string.msg_threads_title);
    }

    @Override
    protected String getScreenName() {
        return "MessagesList";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.messages_threads, menu);
        inflater.inflate(R.menu.search_contact, menu);
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                if (list != null && list.adapter != null) {
                    list.filterEntries(text, null);
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_threads_new_message || id == R.id.action_threads_new_group) {
            Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
            BaseMessagesFragment.putMessagesType(intent, id == R.id.action_threads_new_group ? 2 : 0);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMessageChanged(Message2 message) {
        reload();
    }

    @Override
    public void onThreadChanged(int kind) {
        reload();
    }

    /**
     * Loads the one-to-one and group threads off the main thread and shows them.
     */
    private void reload() {
        new Thread() {
            @Override
            public void run() {
                MessageStore store = VippieApplication.getMessagesManager();
                final Vector<MessageThread> threads = new Vector<MessageThread>();
                Vector<MessageThread> chats = store.loadThreads(0);
                if (chats != null) {
                    threads.addAll(chats);
                }
                Vector<MessageThread> groups = store.loadThreads(2);
                if (groups != null) {
                    threads.addAll(groups);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.adapter != null && isAdded()) {
                            list.setEntries(threads);
                            list.getMessagesCounter().setText(
                                    getString(R.string.msg_threads_count, threads.size()));
                        }
                    }
                });
            }
        }.start();
    }

    private void openThread(MessageThread thread) {
        Intent intent = new Intent(getActivity(), MessagesFragmentActivity.class);
        BaseMessagesFragment.putMessagesType(intent, thread.type);
        if (thread instanceof GroupChatThread) {
            BaseMessagesFragment.putAddressExtra(intent, String.valueOf(((GroupChatThread) thread).chatId));
        } else {
            BaseMessagesFragment.putAddressExtra(intent, thread.address);
            BaseMessagesFragment.putLoginExtra(intent, thread.getLastMessage().login);
        }
        startActivity(intent);
    }
}
