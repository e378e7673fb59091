/*
 * Declares no members; it only marks context-menu providers such as BrowseContextMenuProvider.
 */
package tunein.ui.contextmenu;

public interface IContextMenuProvider
{
}
