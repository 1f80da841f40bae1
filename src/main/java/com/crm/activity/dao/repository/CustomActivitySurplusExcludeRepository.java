/*
 * Reads and locks CustomActivitySurplusExcludeTable rows by id or by a batch of ids. Unlocked
 * reads are also available for a set of logins.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusExcludeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Collection;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;

public interface CustomActivitySurplusExcludeRepository extends
        BaseRepository<CustomActivitySurplusExcludeTable> {

    CustomActivitySurplusExcludeTable getFirstById(Long id);

    /**
     * Pessimistic write lock on the row until the transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivitySurplusExcludeTable findFirstById(Long id);

    /**
     * Locks every listed row in one query, holding each lock until commit.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivitySurplusExcludeTable> findAllByIdIn(List<Long> ids);

    /**
     * Binds to the login property and accepts any Collection, such as a Set, despite the ids
     * parameter name.
     */
    List<CustomActivitySurplusExcludeTable> getAllByLoginIn( Collection<Long> ids);

}
