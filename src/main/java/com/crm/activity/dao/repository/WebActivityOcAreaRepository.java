/*
 * Reads WebActivityOcAreaTable rows by id. A plain single read sits next to a locking batch and a
 * locking single read.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityOcAreaTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityOcAreaRepository extends BaseRepository<WebActivityOcAreaTable> {

    WebActivityOcAreaTable getFirstById(Long id);

    /**
     * Locks every listed row in one query until commit.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebActivityOcAreaTable> findAllByIdIn(List<Long> ids);

    /**
     * The ids parameter holds a single id. The row stays locked until the transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityOcAreaTable findFirstById(Long ids);
}
