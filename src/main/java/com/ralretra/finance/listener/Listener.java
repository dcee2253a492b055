package com.ralretra.finance.listener;

// Marker interface for listeners
public interface Listener {
}
