/*
 * Declares string getters for an identifiable record's id, catid, thumb, title and datetime.
 */
package com.jalsalio.kuailiyu.data;

import meldatia.database.Identifiable;

public interface NewsHeader extends Identifiable {
    String getId();

    String getCatid();

    String getThumb();

    String getTitle();

    String getDatetime();
}
