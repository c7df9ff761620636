CREATE TABLE sales(id INT PRIMARY KEY, region CHAR(1), product VARCHAR(40), qty INT, price DECIMAL(10,2));
INSERT INTO sales VALUES
 (1, 'N', 'Apples', 10, 1.50),
 (2, 'N', 'Pears', 4, 2.25),
 (3, 'S', 'Apples', 7, 1.50),
 (4, 'S', 'Plums', 12, 0.80),
 (5, 'S', 'Pears', 3, 2.25);
