-- Run before schema.sql in the tests, so that each run starts from the current table shapes.
DROP TABLE IF EXISTS mt_account, trade_history, mt_balance_history, custom_activity_tag;
DROP TABLE IF EXISTS web_activity_oc_upload;
DROP TABLE IF EXISTS follow_deal_subscribe, custom_activity_no_worries_agent;
