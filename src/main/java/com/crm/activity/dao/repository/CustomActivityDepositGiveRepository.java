/*
 * Reads deposit-give rows by customer, login, id and activity status. Most lookups take
 * pessimistic write locks so a caller can change the row within its transaction. Two unlocked
 * reads cover single rows, and one unlocked read covers a batch of logins.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositGiveRepository extends BaseRepository<CustomActivityDepositGiveTable> {

    CustomActivityDepositGiveTable getFirstByCustomId(Long customId);

    CustomActivityDepositGiveTable getFirstById(Long id);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveTable findFirstByCustomId(Long customId);

    /**
     * Locks the first row whose customId, login and activityStatus all equal the arguments, and
     * returns null when none does.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveTable findFirstByCustomIdAndLoginAndActivityStatus(Long customId, Long login, Integer activityStatus);

    /**
     * Matches by login and status alone, so rows of any customer sharing that login qualify.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveTable findFirstByLoginAndActivityStatus(Long login, Integer activityStatus);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveTable findFirstById(Long id);

    /**
     * Both id and login must match, so a row with the right id but another login comes back as
     * null.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveTable findFirstByIdAndLogin(Long id,Long login);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositGiveTable> findAllByIdIn(List<Long> ids);

    /**
     * Unlocked bulk read of rows whose status equals activityStatus and whose login is in the
     * list.
     */
    List<CustomActivityDepositGiveTable> getAllByActivityStatusAndLoginIn(Integer activityStatus, List<Long> logins);
}
