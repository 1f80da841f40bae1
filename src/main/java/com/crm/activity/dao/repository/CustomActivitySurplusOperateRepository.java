/*
 * Stores CustomActivitySurplusOperateTable rows and declares no queries beyond those inherited
 * from BaseRepository.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusOperateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

public interface CustomActivitySurplusOperateRepository extends
        BaseRepository<CustomActivitySurplusOperateTable> {

}
