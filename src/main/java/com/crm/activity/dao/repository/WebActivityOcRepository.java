/*
 * Spring Data repository over WebActivityOcTable rows. It checks for an email, reads by id,
 * write-locks rows by id list or serial, and pages through rows of one status across a set of
 * countries in ascending id order.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityOcTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityOcRepository extends BaseRepository<WebActivityOcTable> {
    
    /**
     * Checks for any row with this email without loading it.
     */
    boolean existsByEmail(String email);
    
    WebActivityOcTable getFirstById(Long id);
    
    /**
     * Needs an active transaction; rows stay locked until it ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebActivityOcTable> findAllByIdIn(List<Long> idList);
    
    /**
     * The not-null condition keeps a null serial argument from matching rows that have no serial;
     * a match is locked until the transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebActivityOcTable findFirstBySerialIsNotNullAndSerial(String serial);
    

    /**
     * The oldest rows of a status in the countries, a page of them.
     */
    List<WebActivityOcTable> getAllByStatusAndCountryInOrderByIdAsc(Integer status, List<String> countrys, Pageable pageable);
}
