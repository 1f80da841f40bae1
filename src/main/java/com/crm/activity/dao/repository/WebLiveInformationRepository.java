/*
 * Reads WebLiveInformationTable rows by id. Locking forms exist for one row and for a batch, and a
 * plain single read is also offered.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebLiveInformationTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebLiveInformationRepository extends BaseRepository<WebLiveInformationTable> {
    /**
     * Holds a write lock on the row until the transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebLiveInformationTable findFirstById(Long id);

    WebLiveInformationTable getFirstById(Long id);

    /**
     * Locks all listed rows in one query until commit.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebLiveInformationTable> findAllByIdIn(List<Long> ids);
}
