package ru.lorrolix.apptractor.ui.lists.menu;

public class MenuItem {

	public String name;
	public Type type;
	public boolean isCurrent = false;
	public int tag_id;

	// Тип элемента меню
	public static enum Type {
		Home, Tag, About, Contacts, Mailing, Events, Podcasts
	}

	// Конструктор c передачей типа элемента
	public MenuItem(String name, Type type) {
		this.name = name;
		this.type = type;
		// -1 matches no tag case in MenuAdapter; Tag items need the constructor below.
		this.tag_id = -1;
	}

	// Конструктор c передачей типа элемента и соответствующего ему id тега
	public MenuItem(String name, Type type, int tag_id) {
		this.name = name;
		this.type = type;
		this.tag_id = tag_id;
	}

}
