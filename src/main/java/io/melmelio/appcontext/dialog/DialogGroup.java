/*
 * Package-private final class adding nothing beyond the inherited ActionCallback interface.
 */
package io.melmelio.appcontext.dialog;

final class DialogGroup extends DialogCallbacks {


}
