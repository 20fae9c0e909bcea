/*
 * Declares an empty interface with no members.
 */
package com.calmelin.widget.workspace;

public interface WorkspaceMarker {
}
