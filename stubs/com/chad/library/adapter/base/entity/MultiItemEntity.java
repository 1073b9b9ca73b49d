// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by the registry): only the members this app calls.
// Written in Java so that Kotlin overrides may declare their parameters nullable or not, as the app's adapters do.
package com.chad.library.adapter.base.entity;

/** An item that says which row layout (registered with addItemType) shows it. */
public interface MultiItemEntity {
    int getItemType();
}
