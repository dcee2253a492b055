/*
 * Tracks contact presence in a cache keyed by SipUri and subscribes contacts to presence through
 * the SIP service on a single background thread. onContactsChanged queues a SubscribeTask, which
 * walks all contacts and subscribes those that SubscriptionStore reports as subscribed.
 * clearPresence stops that thread, unregisters the receiver and empties both the cache and the
 * subscription map. A presence lookup creates an empty entry on first request.
 */
package com.ralretra.sip;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.ralretra.commons.util.Log;
import com.ralretra.contacts.Contact;
import com.ralretra.contacts.ContactsRepository;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SipPresenceManager
  implements SipManager2.SipManagerListener, ContactPresenceManager
{
  /**
   * One shared empty instance, returned for the user's own presence.
   */
  public static final PresenceInfo NO_PRESENCE = new PresenceInfo();
  protected ContactsRepository contacts;
  private Context context;
  private ExecutorService executor;
  private CopyOnWriteArraySet<ContactPresenceListener> listeners = new CopyOnWriteArraySet<ContactPresenceListener>();
  /**
   * Guarded by synchronizing on the map itself, because caller threads and the executor thread
   * both use it.
   */
  private HashMap<SipUri, PresenceInfo> presenceCache = new HashMap<SipUri, PresenceInfo>();
  private BroadcastReceiver presenceReceiver;
  protected SipManager2 sipManager;
  private SubscriptionStore subscriptions;
  
  private void notifyPresenceChanged(SipUri paramSipUri, String paramString)
  {
    for (ContactPresenceListener localListener : this.listeners) {
      // Every listener gets the same fixed status 3 along with the given text.
      localListener.onPresenceChanged(paramSipUri, 3, paramString);
    }
  }
  
  /**
   * Lookup and insert happen under one lock, so concurrent callers get a single entry per key. The
   * result is never null, even for a URI that was never subscribed.
   */
  private PresenceInfo getOrCreatePresence(SipUri paramSipUri)
  {
    synchronized (this.presenceCache)
    {
      PresenceInfo localPresenceInfo = this.presenceCache.get(paramSipUri);
      if (localPresenceInfo == null)
      {
        // The entry is stored under a SipUri built from the argument.
        SipUri localSipUri = new SipUri(paramSipUri);
        localPresenceInfo = new PresenceInfo();
        this.presenceCache.put(localSipUri, localPresenceInfo);
      }
      Log.d(String.format("PRESENCE: %s info: %s", new Object[] { paramSipUri, localPresenceInfo }));
      return localPresenceInfo;
    }
  }
  
  @Override
  public final void addListener(ContactPresenceListener paramContactPresenceListener)
  {
    this.listeners.add(paramContactPresenceListener);
  }
  
  @Override
  public final void clearPresence()
  {
    // Uses the same lock as onContactsChanged, so a task cannot be submitted to an executor that
    // is being shut down.
    synchronized (this)
    {
      if (this.executor != null)
      {
        // shutdownNow interrupts a running subscribe task. The next onContactsChanged creates a
        // new executor.
        this.executor.shutdownNow();
        this.executor = null;
      }
    }
    try
    {
      this.context.unregisterReceiver(this.presenceReceiver);
    }
    catch (Exception localException)
    {
      // A failed unregister is logged and the rest of the clearing continues.
      Log.w("Unregistering presence receiver");
    }
    synchronized (this.presenceCache)
    {
      this.presenceCache.clear();
    }
    SubscriptionStore localSubscriptionStore = this.subscriptions;
    // Locks the same map that isSubscribed locks, so a clear and a lookup never interleave.
    synchronized (localSubscriptionStore.subscriptions)
    {
      localSubscriptionStore.subscriptions.clear();
    }
  }
  
  @Override
  public final ContactPresenceManager.PresenceInfo getOwnPresence()
  {
    return NO_PRESENCE;
  }
  
  @Override
  public final ContactPresenceManager.PresenceInfo getPresenceOf(SipUri paramSipUri)
  {
    // Creates and caches an empty entry when none exists.
    return getOrCreatePresence(paramSipUri);
  }
  
  @Override
  public final void onConnected() {}
  
  @Override
  public final void onDisconnected() {}
  
  @Override
  public final void onRegistrationStatusChanged(int newStatus, int previousStatus, String reason) {}
  
  @Override
  public final void onManagerChanged(SipManager2 paramSipManager2) {}
  
  @Override
  public final void onRegistered()
  {
    Log.d("SipPresenceManager SipManager onOpen");
  }
  
  @Override
  public final void onUnregistered() {}
  
  @Override
  public final void publishPresence() {}
  
  @Override
  public final void requestLastActive(SipUri paramSipUri) {}
  
  @Override
  public final void removeListener(ContactPresenceListener paramContactPresenceListener)
  {
    this.listeners.remove(paramContactPresenceListener);
  }
  
  @Override
  public final void setPresence(int paramInt, String paramString1, String paramString2) {}
  
  @Override
  public final void subscribeAll() {}
  
  @Override
  public final void onContactsChanged()
  {
    synchronized (this)
    {
      // The single-thread executor runs tasks one at a time in submission order, so each contact
      // change queues its own full pass.
      if (this.executor == null) {
        this.executor = Executors.newSingleThreadExecutor();
      }
      this.executor.submit(new SubscribeTask());
    }
  }
  
  private static final class PresenceInfo
    extends ContactPresenceManager.PresenceInfo
  {
    private PresenceInfo() {}
    
    @Override
    protected final void setStatus(int paramInt)
    {
      super.setStatus(paramInt);
    }
    
    @Override
    protected final void setText(String paramString)
    {
      super.setText(paramString);
    }
  }
  
  private final class SubscribeTask
    implements Runnable
  {
    /**
     * Built only through the no-arg constructor, so uri stays null and run always walks all
     * contacts, and subscribing stays true.
     */
    private SipUri uri = null;
    private boolean subscribing = true;
    
    public SubscribeTask() {}
    
    private void subscribe(SipUri paramSipUri)
    {
      Log.v(String.format("SipPresenceManager - subscribing for presence, uri: %s", new Object[] { paramSipUri }));
      try
      {
        String str = paramSipUri.getFullUri();
        // When unsubscribing, the cached entry is also dropped and listeners are told with an
        // empty text.
        SipManager.getService().subscribeForPresence(str, this.subscribing);
        if (!this.subscribing)
        {
          synchronized (SipPresenceManager.this.presenceCache)
          {
            SipPresenceManager.this.presenceCache.remove(paramSipUri);
            // Listeners are notified while the cache lock is held.
            SipPresenceManager.this.notifyPresenceChanged(paramSipUri, "");
          }
        }
      }
      catch (Exception localException)
      {
        // A failure for one URI is logged and the pass continues with the next contact.
        Log.w(localException);
        Log.w("Error while subscribing for presence: " + localException);
      }
    }
    
    @Override
    public final void run()
    {
      if (this.uri != null)
      {
        subscribe(this.uri);
      }
      else
      {
        Contact[] arrayOfContact = SipPresenceManager.this.contacts.getAllContacts();
        for (Contact localContact : arrayOfContact)
        {
          SipUri localSipUri = localContact.getSipUri();
          // isSubscribed treats an unseen URI as subscribed by default and may cache it, so the
          // first pass subscribes every contact that has a SipUri.
          if ((localSipUri != null) && (SipPresenceManager.this.subscriptions.isSubscribed(localSipUri))) {
            subscribe(localSipUri);
          }
        }
      }
    }
  }
}
