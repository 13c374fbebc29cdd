-- ABA routing-number store of the ACH program (H2). One row per routing number of the FedACH
-- directory; filled by the ABA dialog's update.
CREATE TABLE IF NOT EXISTS ABA (
    ROUTING_NUMBER VARCHAR(9) PRIMARY KEY
);
