package com.fenvivan.ottplaz.database.dao;

/**
 * The body of ProgramDao.isEmpty, kept outside the implementation.
 */
public final class ProgramDaoUtils {

    private ProgramDaoUtils() {
    }

    /**
     * True when the channels table holds no row.
     */
    public static boolean isEmpty(ProgramDao dao) {
        return dao.getFirstChannel() == null;
    }
}
