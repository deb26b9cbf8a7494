/*
 * Package-private final class that declares no members at all.
 */
package io.melmelio.appcontext.dialog;

final class DialogConstants {


}
