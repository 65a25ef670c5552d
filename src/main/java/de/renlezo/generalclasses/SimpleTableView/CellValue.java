package de.renlezo.generalclasses.SimpleTableView;

/**
 * Cell value that TableView paints right-aligned with its toString text.
 */
public interface CellValue {
}
