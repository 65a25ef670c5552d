package de.renlezo.injuk.db;

/**
 * Provides factory method for creation of db-objects
 */
public final class DatabaseFactory {

    /**
     * The path is given without ".mdb", because AccessDatabase appends it.
     */
    public static SqlDatabase createAccessDatabase(String path){
        return new AccessDatabase(path);
    }

    public static SqlDatabase createDerbyDatabase(String path){
        return new DerbyDatabase(path);
    }

}
