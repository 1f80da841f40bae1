/*
 * Spring Data repository of customer rows, offering an unlocked read by id and a
 * pessimistic-write-locked one that needs a transaction.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomInfoRepository extends BaseRepository<CustomInfoTable> {

    /**
     * Unlocked read, or null.
     */
    CustomInfoTable getFirstById(Long id);

    /**
     * Locked read that holds the row until the transaction ends.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomInfoTable findFirstById(Long id);
}
