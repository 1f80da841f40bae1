/*
 * Empty mapper for midyear ten percent give amounts: it declares no query methods.
 */
package com.crm.activity.dao.mapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityMidyearTenPercentGiveAmountMapper {
}
