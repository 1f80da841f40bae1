-- Tables that only the MyBatis mappers read. The tables of the JPA entities (pojo.table) are made
-- by Hibernate. Only the columns that the queries use.

-- The MT4 and MT5 trading accounts, as the trading servers report them.
CREATE TABLE IF NOT EXISTS mt_account (
    login BIGINT NOT NULL,
    platform VARCHAR(8) NOT NULL,
    custom_id BIGINT,
    c_id BIGINT,
    login_type BIGINT,
    currency VARCHAR(8),
    balance DECIMAL(20, 2) NOT NULL DEFAULT 0,
    credit DECIMAL(20, 2) NOT NULL DEFAULT 0,
    equity DECIMAL(20, 2) NOT NULL DEFAULT 0,
    floating DECIMAL(20, 2) NOT NULL DEFAULT 0,
    leverage INT,
    reg_time DATETIME,
    PRIMARY KEY (login, platform)
);

-- The closed trades of the MT4 and MT5 logins.
CREATE TABLE IF NOT EXISTS trade_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login BIGINT NOT NULL,
    platform VARCHAR(8) NOT NULL,
    custom_id BIGINT,
    c_id BIGINT,
    login_type BIGINT,
    category VARCHAR(16),
    symbol VARCHAR(32),
    volume DECIMAL(20, 2) NOT NULL DEFAULT 0,
    profit DECIMAL(20, 2) NOT NULL DEFAULT 0,
    open_time DATETIME,
    close_time DATETIME NOT NULL
);

-- The balance operations of the MT4 and MT5 logins: deposits positive, withdrawals negative.
CREATE TABLE IF NOT EXISTS mt_balance_history (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    login BIGINT NOT NULL,
    platform VARCHAR(8) NOT NULL,
    amount DECIMAL(20, 2) NOT NULL,
    comment VARCHAR(255),
    time DATETIME NOT NULL
);

-- The activity tags that the CRM gives its customers.
CREATE TABLE IF NOT EXISTS custom_activity_tag (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT NOT NULL,
    code VARCHAR(64) NOT NULL
);

-- The leads of one OC upload, staged under the upload's serial before they join the roster.
CREATE TABLE IF NOT EXISTS web_activity_oc_upload (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    serial VARCHAR(64) NOT NULL,
    name VARCHAR(128),
    phone VARCHAR(64),
    email VARCHAR(128),
    country VARCHAR(64)
);

-- The follow-deal subscriptions: follow_login copies the trades of deal_login.
CREATE TABLE IF NOT EXISTS follow_deal_subscribe (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    deal_login BIGINT NOT NULL,
    follow_login BIGINT NOT NULL
);

-- The agents whose customers, and the customers of the agents under them, may join the no-worries
-- activity.
CREATE TABLE IF NOT EXISTS custom_activity_no_worries_agent (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    agent_id BIGINT NOT NULL
);

-- Widens the rules of the lead-capture week schedules where an earlier start made them varchar(255).
ALTER TABLE web_activity_oc_scheduled MODIFY rules TEXT;
