package io.melmelio.appcontext.widget.preference;

// Marks a category that takes CategoryChildPreference children.
public interface CategoryParent {
}
