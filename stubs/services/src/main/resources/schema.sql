-- Stands in for the tables of the other CRM services that the stand-ins keep in the activity
-- service's database.

-- The finance service's gives. The activity service maps the same table (FinanceDepositGiveTable);
-- whichever starts first makes it, the rest of its columns are added here.
CREATE TABLE IF NOT EXISTS finance_deposit_give (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    login BIGINT,
    platform VARCHAR(255),
    give_content VARCHAR(255),
    note VARCHAR(255),
    deposit_status INT,
    deposit_ticket VARCHAR(255)
);
ALTER TABLE finance_deposit_give
    ADD COLUMN IF NOT EXISTS type INT,
    ADD COLUMN IF NOT EXISTS amount DECIMAL(20, 2),
    ADD COLUMN IF NOT EXISTS currency VARCHAR(8),
    ADD COLUMN IF NOT EXISTS credit_limit DECIMAL(20, 2),
    ADD COLUMN IF NOT EXISTS give_source VARCHAR(32),
    ADD COLUMN IF NOT EXISTS create_time DATETIME;

-- The finance service's deposits: deposit_status 2 is a deposit that succeeded.
CREATE TABLE IF NOT EXISTS finance_deposit (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT NOT NULL,
    c_id BIGINT,
    login BIGINT,
    login_type BIGINT,
    amount DECIMAL(20, 2) NOT NULL,
    deposit_status INT NOT NULL DEFAULT 2,
    create_time DATETIME NOT NULL
);

-- The follow-deal service's activity subscription changes, as asked.
CREATE TABLE IF NOT EXISTS follow_deal_subscribe_activity (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    action VARCHAR(16) NOT NULL,
    login BIGINT,
    content TEXT,
    create_time DATETIME NOT NULL
);

-- The push service's messages to a customer's open pages.
CREATE TABLE IF NOT EXISTS push_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    custom_id BIGINT,
    content TEXT,
    create_time DATETIME NOT NULL
);
