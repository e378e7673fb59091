package tunein.ui.contextmenu;

/**
 * The commands of the list context menus; a menu item's id is the command's ordinal.
 */
public enum ContextMenuCommand {
    ChooseStream,
    Play,
    Tag,
    Delete
}
