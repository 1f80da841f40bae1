/*
 * Spring Data repository that looks up requite-voucher rows by their serial.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityRequiteVoucherTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityRequiteVoucherRepository extends BaseRepository<CustomActivityRequiteVoucherTable>{
    
    /**
     * Returns null when no row has the serial, and throws rather than picking one when several do.
     */
    CustomActivityRequiteVoucherTable findBySerial(String serial);
}
